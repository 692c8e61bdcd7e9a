/*
 * Carries SNMP v3 credentials: the authentication and privacy algorithm choices, their two secrets
 * and a user name, all read and written by JAXB through the fields.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class SnmpV3ConnectionConfigItem
{
    /**
     * Only the two type fields get defaults (None). The user name and both secrets stay null here,
     * whereas getDefault in SnmpUpsConfigItem sets the user name to an empty string.
     */
    public SnmpV3ConnectionConfigItem()
    {
        this.setAuthenticationType(Snmpv3AuthenticationTypes.None);
        this.setPrivacyType(Snmpv3PrivacyTypes.None);
    }

    /** 
     The required aurthentication type
    */
    public final Snmpv3AuthenticationTypes getAuthenticationType()
    {
        return AuthenticationType;
    }
    public final void setAuthenticationType(Snmpv3AuthenticationTypes value)
    {
        AuthenticationType = value;
    }
    /**
     * JAXB writes this enum field by constant name, independent of the number the enum's getValue
     * gives Jackson.
     */
    @XmlElement(name = "AuthenticationType")
    private Snmpv3AuthenticationTypes AuthenticationType;

    /** 
     The required privacy type
    */
    public final Snmpv3PrivacyTypes getPrivacyType()
    {
        return PrivacyType;
    }
    public final void setPrivacyType(Snmpv3PrivacyTypes value)
    {
        PrivacyType = value;
    }
    @XmlElement(name = "PrivacyType")
    private Snmpv3PrivacyTypes PrivacyType;

    /** 
     The secret code used to authenticate
    */
    public final String getAuthenticationSecret()
    {
        return AuthenticationSecret;
    }
    public final void setAuthenticationSecret(String value)
    {
        AuthenticationSecret = value;
    }
    /**
     * Stored exactly as given, with no hashing or length check, and null under both default paths.
     */
    @XmlElement(name = "AuthenticationSecret")
    private String AuthenticationSecret;

    /** 
     The secret code used for privacy
    */
    public final String getPrivacySecret()
    {
        return PrivacySecret;
    }
    public final void setPrivacySecret(String value)
    {
        PrivacySecret = value;
    }
    /**
     * Handled the same way as the authentication secret: kept verbatim and null by default.
     */
    @XmlElement(name = "PrivacySecret")
    private String PrivacySecret;

    /** 
     User name used to authenticate
    */
    public final String getUserName()
    {
        return UserName;
    }
    public final void setUserName(String value)
    {
        UserName = value;
    }
    @XmlElement(name = "UserName")
    private String UserName;
}
