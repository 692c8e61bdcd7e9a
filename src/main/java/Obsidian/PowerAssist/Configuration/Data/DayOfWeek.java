package Obsidian.PowerAssist.Configuration.Data;

/**
 Days of the week as the settings file stores them, Sunday = 0 through Saturday = 6.
*/
public enum DayOfWeek {
    Sunday,
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday;

    public static DayOfWeek valueOf(int index) {
        return values()[index];
    }
}
