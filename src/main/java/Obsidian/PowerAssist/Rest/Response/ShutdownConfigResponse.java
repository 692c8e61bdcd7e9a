/*
 * Reply of the ShutdownConfig call: the nested shutdown settings plus the multipleUpses flag.
 */
package Obsidian.PowerAssist.Rest.Response;

public class ShutdownConfigResponse 
{
    public boolean multipleUpses;
    public ShutdownConfig shutdownConfig;
}
