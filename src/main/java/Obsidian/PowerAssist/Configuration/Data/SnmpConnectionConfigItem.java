package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Field access means JAXB reads and writes the private fields directly, so the getters and setters
 * play no part in XML binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SnmpConnectionConfigItem
{
    /**
     * A fresh object gets one-second timeouts for both normal and auto-discovery attempts, and a
     * nested ups group that starts with two entries.
     */
    public SnmpConnectionConfigItem()
    {
        setSnmpTimeoutMilliseconds(1000);
        setSnmpAutoDiscoverTimeoutMilliseconds(1000);
        this.setSnmpUpses(new SnmpUpsesConfigItem());
        // Entries are separated by semicolons, so this default holds three accepted names.
        this.setSupportedUpsManufacturerString("Vertiv;Liebert;Emerson");
    }

    /** 
     Number of milliseconds to wait before a normal query connection attempt times out
    */
    public final int getSnmpTimeoutMilliseconds()
    {
        return SnmpTimeoutMilliseconds;
    }
    public final void setSnmpTimeoutMilliseconds(int value)
    {
        SnmpTimeoutMilliseconds = value;
    }
    @XmlElement(name = "SnmpTimeoutMilliseconds")
    private int SnmpTimeoutMilliseconds;

    /** 
     Number of milliseconds to wait before an auto-discovery connection attempt times out
    */
    public final int getSnmpAutoDiscoverTimeoutMilliseconds()
    {
        return SnmpAutoDiscoverTimeoutMilliseconds;
    }
    public final void setSnmpAutoDiscoverTimeoutMilliseconds(int value)
    {
        SnmpAutoDiscoverTimeoutMilliseconds = value;
    }
    @XmlElement(name = "SnmpAutoDiscoverTimeoutMilliseconds")
    private int SnmpAutoDiscoverTimeoutMilliseconds;

    /** 
     Semicolon-seperated list of acceptable string values for
 "1.3.6.1.2.1.1.5.0" within the SNMP mib that must be present in order
 for said mib to be recognized as an appropriate UPS mib to connect
 to.
    */
    public final String getSupportedUpsManufacturerString()
    {
        return SupportedUpsManufacturerString;
    }
    public final void setSupportedUpsManufacturerString(String value)
    {
        SupportedUpsManufacturerString = value;
    }
    @XmlElement(name = "SupportedUpsManufacturerString")
    private String SupportedUpsManufacturerString;

    /** 
    The list of upses for the SNMP connections. 
    */
    public final SnmpUpsesConfigItem getSnmpUpses()
    {
        return SnmpUpses;
    }
    public final void setSnmpUpses(SnmpUpsesConfigItem value)
    {
        SnmpUpses = value;
    }
    @XmlElement(name = "SnmpUpses")
    private SnmpUpsesConfigItem SnmpUpses;
}
