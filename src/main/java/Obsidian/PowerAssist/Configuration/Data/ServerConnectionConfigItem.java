package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Settings for connecting to the master server and its monitoring service.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerConnectionConfigItem {
    /**
     Host name of the master server.
    */
    @XmlElement(name = "MasterServerHostName")
    private String MasterServerHostName;
    
    /**
     Tells how to connect to the master server; defaults to "FromUsb".
    */
    @XmlElement(name = "ConnectionType")
    private String ConnectionType;
    
    /**
     REST port of the monitoring service; defaults to 8210.
    */
    @XmlElement(name = "MonitoringServiceRestEpaPort")
    private int MonitoringServiceRestEpaPort;
    
    /**
     Eventing port of the monitoring service; defaults to 8211.
    */
    @XmlElement(name = "MonitoringServiceEventingEpaPort")
    private int MonitoringServiceEventingEpaPort;
    
    /**
     Whether to integrate with other monitoring software of the same vendor.
    */
    @XmlElement(name = "IntegrateWithOtherVertivSoftware")
    private boolean IntegrateWithOtherVertivSoftware;
    
    /**
     Network timeout in seconds; defaults to 5.
    */
    @XmlElement(name = "NetworkTimeoutSeconds")
    private int NetworkTimeoutSeconds;
    
    /**
     Poll rate of the heartbeat check in seconds; defaults to 5.
    */
    @XmlElement(name = "HeartbeatCheckPollRateInSeconds")
    private int HeartbeatCheckPollRateInSeconds;
    
    /**
     Configuration information for the SNMP connection.
    */
    @XmlElement(name = "SnmpConnection")
    private SnmpConnectionConfigItem SnmpConnection;
    
    /**
     Device ID used when integrating with other software of the same vendor.
    */
    @XmlElement(name = "VertivSoftwareDeviceId")
    private String VertivSoftwareDeviceId;

    /**
     Configuration information for the Wireless connection.
    */
    @XmlElement(name = "WirelessConnection")
    private WirelessConnectionConfigItem WirelessConnection;
    
    /**
     Configuration information for the client.
    */
    @XmlElement(name = "ClientConnection")
    private ClientConnectionConfigItem ClientConnection;

    /**
     Host name of the master server.
    */
    public final String getMasterServerHostName() {
        return MasterServerHostName;
    }

    public final void setMasterServerHostName(String value) {
        MasterServerHostName = value;
    }

    /**
     Tells how to connect to the master server; defaults to "FromUsb".
    */
    public final String getConnectionType() {
        return ConnectionType;
    }

    /**
     * Passing null clears the value, and the "FromUsb" default is not restored.
     */
    public final void setConnectionType(String value) {
        ConnectionType = value;
    }

    /**
     REST port of the monitoring service; defaults to 8210.
    */
    public final int getMonitoringServiceRestEpaPort() {
        return MonitoringServiceRestEpaPort;
    }

    public final void setMonitoringServiceRestEpaPort(int value) {
        MonitoringServiceRestEpaPort = value;
    }

    /**
     Eventing port of the monitoring service; defaults to 8211.
    */
    public final int getMonitoringServiceEventingEpaPort() {
        return MonitoringServiceEventingEpaPort;
    }

    public final void setMonitoringServiceEventingEpaPort(int value) {
        MonitoringServiceEventingEpaPort = value;
    }

    /**
     Whether to integrate with other monitoring software of the same vendor.
    */
    public final boolean getIntegrateWithOtherVertivSoftware() {
        return IntegrateWithOtherVertivSoftware;
    }

    public final void setIntegrateWithOtherVertivSoftware(boolean value) {
        IntegrateWithOtherVertivSoftware = value;
    }

    /**
     Network timeout in seconds; defaults to 5.
    */
    public final int getNetworkTimeoutSeconds() {
        return NetworkTimeoutSeconds;
    }

    /**
     * No check is made, so zero or negative seconds are stored as given.
     */
    public final void setNetworkTimeoutSeconds(int value) {
        NetworkTimeoutSeconds = value;
    }

    /**
     Poll rate of the heartbeat check in seconds; defaults to 5.
    */
    public final int getHeartbeatCheckPollRateInSeconds() {
        return HeartbeatCheckPollRateInSeconds;
    }

    /**
     * No check is made, so zero or negative seconds are stored as given.
     */
    public final void setHeartbeatCheckPollRateInSeconds(int value) {
        HeartbeatCheckPollRateInSeconds = value;
    }

    /**
     Configuration information for the SNMP connection.
    */
    public final SnmpConnectionConfigItem getSnmpConnection() {
        return SnmpConnection;
    }

    public final void setSnmpConnection(SnmpConnectionConfigItem value) {
        SnmpConnection = value;
    }

    /**
     Device ID used when integrating with other software of the same vendor.
    */
    public final String getVertivSoftwareDeviceId() {
        return VertivSoftwareDeviceId;
    }

    public final void setVertivSoftwareDeviceId(String value) {
        VertivSoftwareDeviceId = value;
    }

    /**
     Configuration information for the Wireless connection.
    */
    public final WirelessConnectionConfigItem getWirelessConnection() {
        return WirelessConnection;
    }

    public final void setWirelessConnection(WirelessConnectionConfigItem value) {
        WirelessConnection = value;
    }

    /**
     Configuration information for the client.
    */
    public final ClientConnectionConfigItem getClientConnection() {
        return ClientConnection;
    }

    public final void setClientConnection(ClientConnectionConfigItem value) {
        ClientConnection = value;
    }

    /**
     * Nested connection objects are created first, so their getters return non-null by default.
     * MasterServerHostName and VertivSoftwareDeviceId stay null, and
     * IntegrateWithOtherVertivSoftware stays false, until set.
     */
    public ServerConnectionConfigItem() {
        setSnmpConnection(new SnmpConnectionConfigItem());
        setWirelessConnection(new WirelessConnectionConfigItem());
        setClientConnection(new ClientConnectionConfigItem());
        // The REST and eventing ports default to the adjacent pair 8210 and 8211. Each can be
        // changed on its own, and neither setter checks range or overlap.
        setMonitoringServiceRestEpaPort(8210);
        setMonitoringServiceEventingEpaPort(8211);
        // The value is held as free text, not an enum, so any string is accepted. The default is
        // exactly "FromUsb".
        setConnectionType("FromUsb");
        // Both the network timeout and the heartbeat poll rate default to 5 seconds.
        setNetworkTimeoutSeconds(5);
        setHeartbeatCheckPollRateInSeconds(5);
    }
}
