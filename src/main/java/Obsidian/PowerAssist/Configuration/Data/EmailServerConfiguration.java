package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Connection settings of the SMTP (Simple Mail Transfer Protocol) server used to send email.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class EmailServerConfiguration {
    /**
     Hostname or IP address of the SMTP (Simple Mail Transport Protocol) server.
     If you are using Gmail for example, the SMTP server name will be <code>smtp.gmail.com</code>
    */
    @XmlElement(name = "SmtpServer")
    private String SmtpServer;
    
    /**
     None, SSL, or TLS.
    */
    @XmlElement(name = "SmtpConnectionType")
    private SmtpConnectionType smtpConnectionType;
    
    /**
     Use the standard SMTP port.
    */
    @XmlElement(name = "UseStandardSmtpPort")
    private boolean UseStandardSmtpPort;
    
    /**
     Typically port 25, or port 587, but sometimes a custom port is set, such as 465.
    */
    @XmlElement(name = "Port")
    private int Port;
    
    /**
     Whether to log on to the SMTP server with the authentication account and password.
    */
    @XmlElement(name = "UseAuthentication")
    private boolean UseAuthentication;
    
    /**
     Account used to log on to the SMTP server.
    */
    @XmlElement(name = "AuthenticationAccount")
    private String AuthenticationAccount;
    
    /**
     * Password for AuthenticationAccount. It is held and marshalled as a plain String element.
     */
    @XmlElement(name = "AuthenticationPassword")
    private String AuthenticationPassword;

    /**
     Hostname or IP address of the SMTP (Simple Mail Transport Protocol) server.
     If you are using Gmail for example, the SMTP server name will be <code>smtp.gmail.com</code>
    */
    public final String getSmtpServer() {
        return SmtpServer;
    }
    public final void setSmtpServer(String value) {
        SmtpServer = value;
    }
    
    /**
     None, SSL, or TLS.
    */
    public final SmtpConnectionType getSmtpConnectionType() {
        return smtpConnectionType;
    }
    public final void setSmtpConnectionType(SmtpConnectionType value) {
        smtpConnectionType = value;
    }
    
    /**
     Use the standard SMTP port.
    */
    public final boolean getUseStandardSmtpPort() {
        return UseStandardSmtpPort;
    }
    public final void setUseStandardSmtpPort(boolean value) {
        UseStandardSmtpPort = value;
    }
    
    /**
     Typically port 25, or port 587, but sometimes a custom port is set, such as 465.
    */
    public final int getPort() {
        return Port;
    }
    /**
     * No range check is made, so any int is stored, including 0 and values above 65535.
     */
    public final void setPort(int value) {
        Port = value;
    }
    
    /**
     Whether to log on to the SMTP server with the authentication account and password.
    */
    public final boolean getUseAuthentication() {
        return UseAuthentication;
    }
    public final void setUseAuthentication(boolean value) {
        UseAuthentication = value;
    }
    
    /**
     Account used to log on to the SMTP server.
    */
    public final String getAuthenticationAccount() {
        return AuthenticationAccount;
    }
    public final void setAuthenticationAccount(String value) {
        AuthenticationAccount = value;
    }
    
    public final String getAuthenticationPassword() {
        return AuthenticationPassword;
    }
    public final void setAuthenticationPassword(String value) {
        AuthenticationPassword = value;
    }

    /**
     * Defaults are no encryption, the standard-port flag on, and Port 587. With
     * UseStandardSmtpPort true, Port keeps its value but the flag is the separate setting.
     */
    public EmailServerConfiguration() {
        // The field is assigned directly. This has the same effect as calling
        // setSmtpConnectionType.
        smtpConnectionType = SmtpConnectionType.None;
        setUseStandardSmtpPort(true);
        setPort(587);
    }
}
