/*
 * The list of output voltage readings nested inside a Status reply.
 */
package Obsidian.PowerAssist.Rest.Response;

import java.util.ArrayList;

public class OutputVoltages 
{
    public ArrayList<Double> voltages;
    
}
