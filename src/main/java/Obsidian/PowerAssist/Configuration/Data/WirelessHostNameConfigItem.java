/*
 * Holds the wireless host names as a plain String array for XML binding.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WirelessHostNameConfigItem
{
    public WirelessHostNameConfigItem()
    {
        // Starting with an empty array lets callers iterate without a null check, until someone
        // sets null.
        this.setHostNames(new String[0]);
    }

    /** 
     List of wireless hostnames
    */
    public final String[] getHostNames()
    {
        return HostNames;
    }
    public final void setHostNames(String[] value)
    {
        HostNames = value;
    }
    /**
     * JAXB writes each array entry as its own repeated string element, with no further wrapper
     * around them.
     */
    @XmlElement(name = "string")
    private String[] HostNames;
}
