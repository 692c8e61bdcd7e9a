/*
 * One device found by DiscoverSnmpUpses, read from its JSON list.
 */
package Obsidian.PowerAssist.Rest.Response;

public class DiscoverSnmpUps 
{
    public String model;
    public String serialNumber;
    public String ipAddress;
}
