/*
 * Shutdown settings nested in ShutdownConfigResponse. Jackson fills the public fields by name, so
 * they must match the server's JSON keys.
 */
package Obsidian.PowerAssist.Rest.Response;

public class ShutdownConfig 
{
    public boolean maintenanceModeActive;
    public boolean enableScriptedShutdown;
    public String scriptedShutdownFilePath;
    public int shutdownType;
    public int batteryTimeRemainingMinutes;
    public int batteryCapacityPercent;
    public int afterXMinutes;
    public boolean shutdownIfAllUpsLosesPower;
}
