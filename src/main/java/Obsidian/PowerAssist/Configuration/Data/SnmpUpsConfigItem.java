/*
 * Holds the connection settings for one SNMP-monitored UPS: the host, the port, the chosen SNMP
 * version, and both a v1/v2 and a v3 parameter block. Keeping both blocks means the version can be
 * switched without losing the other block's values. Because of FIELD access, JAXB reads and writes
 * the private fields directly, using the element names given in the @XmlElement annotations. The
 * constructor and getDefault produce slightly different starting states.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** 
 An item contained within the SnmpUpses list.  Represents connection
 information for a single host.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class SnmpUpsConfigItem
{
    /**
     * Leaves HostName null and both parameter blocks in their own constructor state, so the
     * community string starts out null; 161 is the standard SNMP agent port.
     */
    public SnmpUpsConfigItem()
    {
        this.setPort(161);
        this.setSnmpVersion(SnmpVersionTypes.V1V2);
        this.setV1V2Connection(new SnmpV1V2ConnectionConfigItem());
        this.setV3Connection(new SnmpV3ConnectionConfigItem());
    }

    /** 
     Gets a default empty one.  Set defaults for a new config.
    */
    public static SnmpUpsConfigItem getDefault()
    {
        // Builds a fully populated template instead of relying on the constructor: the host
        // becomes an empty string, the community string becomes "public", and v3 gets an empty
        // user name, no authentication, no privacy and null secrets. These new connection objects
        // replace the ones the constructor made.
        SnmpV1V2ConnectionConfigItem snmpV1V2 = new SnmpV1V2ConnectionConfigItem();
        snmpV1V2.setPublicCommunityString("public");
        SnmpV3ConnectionConfigItem snmpV3 = new SnmpV3ConnectionConfigItem();
        snmpV3.setAuthenticationType(Snmpv3AuthenticationTypes.None);
        snmpV3.setPrivacyType(Snmpv3PrivacyTypes.None);
        snmpV3.setPrivacySecret(null);
        snmpV3.setUserName("");
        snmpV3.setAuthenticationSecret(null);
        SnmpUpsConfigItem retval = new SnmpUpsConfigItem();
        retval.setHostName("");
        retval.setPort(161);
        retval.setSnmpVersion(SnmpVersionTypes.V1V2);
        retval.setV1V2Connection(snmpV1V2);
        retval.setV3Connection(snmpV3);
        return retval;
    }

    /** 
     The SNMP Version to use
    */
    public final SnmpVersionTypes getSnmpVersion()
    {
        return SnmpVersion;
    }
    public final void setSnmpVersion(SnmpVersionTypes value)
    {
        SnmpVersion = value;
    }
    @XmlElement(name = "SnmpVersion")
    private SnmpVersionTypes SnmpVersion;

    /** 
     Host name or IP address
    */
    public final String getHostName()
    {
        return HostName;
    }
    public final void setHostName(String value)
    {
        HostName = value;
    }
    @XmlElement(name = "HostName")
    private String HostName;

    /** 
     SNMP V1/V2 Connection parameters
    */
    public final SnmpV1V2ConnectionConfigItem getV1V2Connection()
    {
        return V1V2Connection;
    }
    public final void setV1V2Connection(SnmpV1V2ConnectionConfigItem value)
    {
        V1V2Connection = value;
    }
    @XmlElement(name = "V1V2Connection")
    private SnmpV1V2ConnectionConfigItem V1V2Connection;

    /** 
     SNMP V3 Connection parameters
    */
    public final SnmpV3ConnectionConfigItem getV3Connection()
    {
        return V3Connection;
    }
    public final void setV3Connection(SnmpV3ConnectionConfigItem value)
    {
        V3Connection = value;
    }
    @XmlElement(name = "V3Connection")
    private SnmpV3ConnectionConfigItem V3Connection;

    /** 
     Port the UPS is listening to
    */
    public final int getPort()
    {
        return Port;
    }
    public final void setPort(int value)
    {
        Port = value;
    }
    /**
     * A plain int with no range check, so any value is stored as given.
     */
    @XmlElement(name = "Port")
    private int Port;
}
