/*
 * Holds the settings for reaching a remote server, which are read from and written to XML by JAXB
 * through its fields. The constructor fills in defaults: port 8210, an offline limit of 300
 * seconds and a notify delay of 60 seconds.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ClientConnectionConfigItem {

    /**
     * JAXB builds the object with this no-argument constructor before filling in the elements it
     * finds, so any element missing from the file keeps the default set here.
     */
    public ClientConnectionConfigItem() {
        setRemotePowerAssistOfflineMaxTimeInSeconds(300);
        setRemoteServerPort(8210);
        setRemotePowerAssistOfflineNotifyDelayInSeconds(60);
    }

    public final String getRemoteServerHostName() {
        return RemoteServerHostName;
    }

    public final void setRemoteServerHostName(String value) {
        RemoteServerHostName = value;
    }
    @XmlElement(name = "RemoteServerHostName")
    private String RemoteServerHostName = "";

    public int getRemoteServerPort() {
        return RemoteServerPort;
    }

    public void setRemoteServerPort(int value) {
        RemoteServerPort = value;
    }
    @XmlElement(name = "RemoteServerPort")
    private int RemoteServerPort;

    public final boolean getShutdownIfRemotePowerAssistIsOffline() {
        return ShutdownIfRemotePowerAssistIsOffline;
    }

    public final void setShutdownIfRemotePowerAssistIsOffline(boolean value) {
        ShutdownIfRemotePowerAssistIsOffline = value;
    }
    /**
     * Not set in the constructor, so it is false unless the XML sets it.
     */
    @XmlElement(name = "ShutdownIfRemotePowerAssistIsOffline")
    private boolean ShutdownIfRemotePowerAssistIsOffline;
  
    public int getRemotePowerAssistOfflineMaxTimeInSeconds() {
        return RemotePowerAssistOfflineMaxTimeInSeconds;
    }

    public void setRemotePowerAssistOfflineMaxTimeInSeconds(int value) {
        RemotePowerAssistOfflineMaxTimeInSeconds = value;
    }
    /**
     * A whole number of seconds; the default of 300 is five minutes.
     */
    @XmlElement(name = "RemotePowerAssistOfflineMaxTimeInSeconds")
    private int RemotePowerAssistOfflineMaxTimeInSeconds;

    public int getRemotePowerAssistOfflineNotifyDelayInSeconds() {
        return RemotePowerAssistOfflineNotifyDelayInSeconds;
    }

    public void setRemotePowerAssistOfflineNotifyDelayInSeconds(int value) {
        RemotePowerAssistOfflineNotifyDelayInSeconds = value;
    }
    @XmlElement(name="RemotePowerAssistOfflineNotifyDelayInSeconds")
    private int RemotePowerAssistOfflineNotifyDelayInSeconds;

}
