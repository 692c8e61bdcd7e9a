package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Shutdown configuration settings, such as shutting down at minimum
 battery capacity/time remaining.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class ShutdownConfigItem {
    /**
     Type of automatic shutdown.
    */
    @XmlElement(name = "ShutdownType")
    private ShutdownType shutdownType;
    
    /**
     Battery time remaining, in minutes, at which to shut down.
    */
    @XmlElement(name = "BatteryTimeRemainingMinutes")
    private int BatteryTimeRemainingMinutes;
    
    /**
     Battery capacity percent at which to shut down.
    */
    @XmlElement(name = "BatteryCapacityPercent")
    private int BatteryCapacityPercent;
    
    /**
     Shutdown after X minutes.
    */
    @XmlElement(name = "AfterXMinutes")
    private int AfterXMinutes;
    
    /**
     If all UPS lose battery power, should we shut down anyway?
    */
    @XmlElement(name = "ShutdownIfAllUpsLosesPower")
    private Boolean ShutdownIfAllUpsLosesPower; // Nullable; the getter treats a missing value as false
    
    /**
     If true, maintenance mode is active.
    */
    @XmlElement(name = "MaintenanceModeActive")
    private boolean MaintenanceModeActive;

    // Whether to run the script at ScriptedShutdownFilePath (batch file or executable) on shutdown
    @XmlElement(name = "EnableScriptedShutdown")
    private boolean EnableScriptedShutdown;
    /**
     * Path of the script run when EnableScriptedShutdown is true. It defaults to null because the
     * constructor never sets it.
     */
    @XmlElement(name = "ScriptedShutdownFilePath")
    private String ScriptedShutdownFilePath;

    // Default constructor
    public ShutdownConfigItem() {
        // The default mode is shutting down on the estimated battery time left.
        setShutdownType(ShutdownType.BatteryTimeRemaining);
        
        // Every threshold gets a default, whatever the selected type: 20 minutes remaining, 20
        // percent capacity, and 1 minute for AfterXMinutes. ShutdownIfAllUpsLosesPower is left
        // null, and the getter resolves it.
        setBatteryTimeRemainingMinutes(20);
        setBatteryCapacityPercent(20);

        setAfterXMinutes(1);
    }

    /**
     Type of automatic shutdown.
    */
    public final ShutdownType getShutdownType() {
        return shutdownType;
    }
    public final void setShutdownType(ShutdownType value) {
        shutdownType = value;
    }

    /**
     Battery time remaining, in minutes, at which to shut down.
    */
    public final int getBatteryTimeRemainingMinutes() {
        return BatteryTimeRemainingMinutes;
    }
    public final void setBatteryTimeRemainingMinutes(int value) {
        BatteryTimeRemainingMinutes = value;
    }
    
    /**
     Battery capacity percent at which to shut down.
    */
    public final int getBatteryCapacityPercent() {
        return BatteryCapacityPercent;
    }
    /**
     * No range check is made, so values outside 0 to 100 are stored as given.
     */
    public final void setBatteryCapacityPercent(int value) {
        BatteryCapacityPercent = value;
    }
    
    /**
     Shutdown after X minutes.
    */
    public final int getAfterXMinutes() {
        return AfterXMinutes;
    }
    public final void setAfterXMinutes(int value) {
        AfterXMinutes = value;
    }
    
    /**
     If all UPS lose battery power, should we shut down anyway?
     A missing value is stored and returned as false.
    */
    public final Boolean getShutdownIfAllUpsLosesPower() {
        // Reading has a side effect, because a null is replaced by false in the field. After the
        // first call the value is no longer absent, and it is marshalled as false.
        if (ShutdownIfAllUpsLosesPower == null) {
            ShutdownIfAllUpsLosesPower = false;
        }
        return ShutdownIfAllUpsLosesPower;
    }
    /**
     * Accepts null, which the next get turns back into false.
     */
    public final void setShutdownIfAllUpsLosesPower(Boolean value) {
        ShutdownIfAllUpsLosesPower = value;
    }
    
    /**
     If true, maintenance mode is active.
    */
    public final boolean getMaintenanceModeActive() {
        // Defaults to false, since the constructor never sets it.
        return MaintenanceModeActive;
    }
    public final void setMaintenanceModeActive(boolean value) {
        MaintenanceModeActive = value;
    }

    // Whether to run the script at ScriptedShutdownFilePath (batch file or executable) on shutdown
    public final boolean getEnableScriptedShutdown() {
        return EnableScriptedShutdown;
    }
    public final void setEnableScriptedShutdown(boolean value) {
        EnableScriptedShutdown = value;
    }
    public final String getScriptedShutdownFilePath() {
        return ScriptedShutdownFilePath;
    }
    public final void setScriptedShutdownFilePath(String value) {
        ScriptedShutdownFilePath = value;
    }
}
