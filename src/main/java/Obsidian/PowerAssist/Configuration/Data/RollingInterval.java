package Obsidian.PowerAssist.Configuration.Data;

/**
     Intervals to use when rolling the log.
    */
public enum RollingInterval {
    /**
     Infinite single log that does not roll
    */
    Infinite,
    /**
     Roll every year
    */
    Year,
    /**
     Roll every calendar month
    */
    Month,
    /**
     Roll every calendar day
    */
    Day,
    /**
     Roll every hour
    */
    Hour,
    /**
     Roll every minute
    */
    Minute;

    /**
     * Uses declaration order, so Infinite is 0 and Minute is 5. Reordering the constants changes
     * the stored numbers.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static RollingInterval forValue(int value) {
        // Throws ArrayIndexOutOfBoundsException for a value outside 0 to 5.
        return values()[value];
    }
}
