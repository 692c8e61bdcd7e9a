/*
 * The list of input voltage readings nested inside a Status reply.
 */
package Obsidian.PowerAssist.Rest.Response;

import java.util.ArrayList;

public class InputVoltages 
{
    public ArrayList<Double> voltages;
    
}
