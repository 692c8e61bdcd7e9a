package Obsidian.PowerAssist.Configuration.Data;

/**
 Enumeration for types of automatic shutdown.
*/
public enum ShutdownType {
    /**
     Use a time estimate for when battery will be depleted and then shutdown before that time.
    */
    BatteryTimeRemaining,
    /**
     Minimum battery capacity to go below before shutting down.
    */
    BatteryCapacity,
    /**
     Shut down after X minutes of power failure to UPS.
    */
    AfterXMinutes,
    /**
     Shut down now.
    */
    Immediately;

    /**
     * Uses declaration order: BatteryTimeRemaining 0, BatteryCapacity 1, AfterXMinutes 2,
     * Immediately 3. Reordering the constants changes these numbers.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static ShutdownType forValue(int value) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to 3.
        return values()[value];
    }
}
