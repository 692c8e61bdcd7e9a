/*
 * One UPS entry from the GetUpsDeviceInformation array: identity, connection details and a nested
 * Status. lastConnectedTimeStamp is parsed by Jackson's default Date handling.
 */
package Obsidian.PowerAssist.Rest.Response;

import java.util.Date;

public class UpsDeviceInformation 
{
    public String upsUniqueIdentifier;
    public String wirelessId;

    public int connectionTypeId;
    public String computerName;
    public String name;
    public Date lastConnectedTimeStamp;
    public String modelNumber;
    public String serialNumber;
    public String version;
    public String manufacturer;
    public int vendorId;
    public boolean upsNotCommunicating;

    public int upsDiscoveredOrderIdx;
    public Status status;
}
