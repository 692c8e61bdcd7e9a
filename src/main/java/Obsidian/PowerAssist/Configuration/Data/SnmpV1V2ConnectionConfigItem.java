/*
 * Carries the community string for SNMP v1/v2 access, which JAXB maps through its field. With no
 * constructor, the value stays null until it is set; getDefault in SnmpUpsConfigItem sets it to
 * "public".
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class SnmpV1V2ConnectionConfigItem
{
    /** 
     The secret code for accessing the db
    */
    public final String getPublicCommunityString()
    {
        return PublicCommunityString;
    }
    public final void setPublicCommunityString(String value)
    {
        PublicCommunityString = value;
    }
    @XmlElement(name = "PublicCommunityString")
    private String PublicCommunityString;
}
