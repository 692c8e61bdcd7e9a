/*
 * Wraps the list of wireless host names to check in a nested element named HostNames, which JAXB
 * binds through the field.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WirelessConnectionConfigItem
{
    /** 
     Collection of names of the wireless connection to check.
    */
    public final WirelessHostNameConfigItem getHostNames()
    {
        return HostNames;
    }
    public final void setHostNames(WirelessHostNameConfigItem value)
    {
        HostNames = value;
    }
    /**
     * Initialized inline so a fresh instance already holds an empty name list rather than null;
     * the setter still accepts null.
     */
    @XmlElement(name = "HostNames")
    private WirelessHostNameConfigItem HostNames = new WirelessHostNameConfigItem();
}
