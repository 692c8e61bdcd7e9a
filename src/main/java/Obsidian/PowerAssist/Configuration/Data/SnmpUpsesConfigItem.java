package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** 
 Group of SnmpUpsConfigItem instances and the relative settings which should apply to all of them.        
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class SnmpUpsesConfigItem
{
    public SnmpUpsesConfigItem()
    {
        // A new group starts with two entries built by the plain constructor, so their host names
        // are null, not empty.
        this.setSnmpUps(new SnmpUpsConfigItem[] { new SnmpUpsConfigItem(), new SnmpUpsConfigItem() });
    }

    /** 
     List of Snmp Upses
    */
    public final SnmpUpsConfigItem[] getSnmpUps()
    {
        return SnmpUps;
    }
    public final void setSnmpUps(SnmpUpsConfigItem[] value)
    {
        SnmpUps = value;
    }
    @XmlElement(name = "SnmpUpsConfigItem")
    private SnmpUpsConfigItem[] SnmpUps;
}
