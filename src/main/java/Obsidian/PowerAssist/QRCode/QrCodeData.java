package Obsidian.PowerAssist.QRCode;

import java.util.List;

/**
 Pairing data for the mobile app, as the monitoring service sends it: this computer's name,
 its IPv4 addresses and the service's REST port.
*/
public class QrCodeData
{
    public String hostName;
    public List<String> ipAddresses;
    public int port;
}
