/*
 * JSON body for DiscoverSnmpUpses, carrying an IP address range and the SNMP settings to try.
 */
package Obsidian.PowerAssist.Rest.Request;

import Obsidian.PowerAssist.Configuration.Data.SnmpUpsConfigItem;

public class DiscoverSnmpUpsesRequest 
{
    public DiscoverSnmpUpsesRequest()
    { 
    }

    public String BeginIpAddress;
    public String EndIpAddress;
    public SnmpUpsConfigItem SnmpConfiguration;
};
