package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** 
 Defines how the UpsEngineService should poll a UPS for its status.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class UpsPollingConfigItem
{
    /**
     * Defaults give a status check every 5 seconds, 12 per minute, and 5 reconnection attempts.
     */
    public UpsPollingConfigItem()
    {
        this.setStatusPollingIntervalInSeconds(5);
        this.setConnectionRetryCount(5);
    }

    /** 
     The number of seconds to wait in between checking on the status of a UPS.
    */
    public final int getStatusPollingIntervalInSeconds()
    {
        return StatusPollingIntervalInSeconds;
    }
    public final void setStatusPollingIntervalInSeconds(int value)
    {
        StatusPollingIntervalInSeconds = value;
    }
    /**
     * Whole seconds only, so an interval below one second cannot be expressed.
     */
    @XmlElement(name = "StatusPollingIntervalInSeconds")
    private int StatusPollingIntervalInSeconds;

    /** 
     The number of times the UpsEngineService will try to reestablish a connection to a UPS after receiving a termination error.
    */
    public final int getConnectionRetryCount()
    {
        return ConnectionRetryCount;
    }
    public final void setConnectionRetryCount(int value)
    {
        ConnectionRetryCount = value;
    }
    @XmlElement(name = "ConnectionRetryCount")
    private int ConnectionRetryCount;
}
