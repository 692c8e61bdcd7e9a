/*
 * Live UPS state nested in UpsDeviceInformation. Flags and counters are boxed, so they stay null
 * when the JSON omits them, alongside the voltage lists and an integer output source.
 * getOutputSource maps that integer to OutputSourceTypes by position, so the server's numbering
 * must follow this enum's declaration order.
 */
package Obsidian.PowerAssist.Rest.Response;

public class Status 
{
    public enum OutputSourceTypes
    {
        Normal,                 // Online
        Battery,                // OnBattery
        Bypass,                 // Bypass (failure 1)
        Reducing,               // Word: Reduction  
        Boosting,               // Word: Boosting   
        ManualBypass,           // Bypass (failure 2)
        None,                   // Word: No output voltage, inverter turned off 
        Standby,                // Word: Ready to start inverter
        Others,                 
        Unknown,                
        EcoBypass,
    }

    /**
     * Indexes values() directly, so 1 gives Battery and 10 gives EcoBypass, while anything outside
     * 0..10 throws ArrayIndexOutOfBoundsException.
     */
    public OutputSourceTypes getOutputSource() { return OutputSourceTypes.values()[this.outputSource]; } 
    public int outputSource;

    public Boolean isAcPresent;
    public Boolean belowRemainingCapacityLimit;
    public Boolean fullyCharged;
    public Boolean isInternalFailure;
    public Boolean isCharging;
    public Boolean isDischarging;
    public Boolean fullyDischarged;
    public Boolean needsReplacement;
    public Boolean voltageIsOutOfRange;
    public Boolean isOverload;
    public Boolean isUpsOn;
    public Boolean isShutDownImminent;

    public Integer runTimeToEmptyInSeconds;
    public Integer delayBeforeRebootInSeconds;
    public Integer remainingCapacityInPercent;

    public Double batteryVoltage;
    public InputVoltages inputVoltages;
    public OutputVoltages outputVoltages;
    public Integer percentLoad;
}
