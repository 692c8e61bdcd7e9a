package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** 
 Group (set / container) of email addresses.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class EmailRecipientsGroupConfigItem {
    /**
     Email addresses, one per element. Do not use a semicolon separated list!
    */
    @XmlElement(name = "string")
    private String[] EmailAddresses;
    public final String[] getEmailAddresses() {
        return EmailAddresses;
    }
    public final void setEmailAddresses(String[] value) {
        EmailAddresses = value;
    }

    public EmailRecipientsGroupConfigItem() {
        // Starts as an empty array rather than null, so callers can iterate without a null check.
        // Each address is marshalled as its own "string" element.
        setEmailAddresses(new String[] { });
    }
}
