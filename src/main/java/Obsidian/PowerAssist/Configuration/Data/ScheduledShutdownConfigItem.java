package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Configuration data used in scheduling a shutdown of devices at the scheduled time(s).
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduledShutdownConfigItem {
    /**
     Collection of DayOfWeekScheduleConfigItem items, one for each day of the week.
     Use getDayOfWeekConfig to get a specific day of the week's configuration.
    */
    @XmlElement(name = "DaysOfWeek")
    private DaysOfWeekConfigItem DaysOfWeek;

    /**
     Returns the container of the 7 DayOfWeekScheduleConfigItem items, one for each day of the week.
    */
    public final DaysOfWeekConfigItem getDaysOfWeek() {
        return DaysOfWeek;
    }

    public final void setDaysOfWeek(DaysOfWeekConfigItem value) {
        DaysOfWeek = value;
    }

    /**
     Method to get a DayOfWeekScheduleConfigItem object for a given day of the week.
     @return Configuration information for a single day of the week, or null if none matches.
     @param index Day of the week to get.
    */
    public DayOfWeekScheduleConfigItem getDayOfWeekConfig(DayOfWeek index) {
        // Requires both DaysOfWeek and its Items array to be non-null. The search matches by day
        // rather than by position, so any array order works. With duplicates, the first match
        // wins.
        for (int ct = 1; ct <= getDaysOfWeek().getItems().length; ct++) {
            if (getDaysOfWeek().getItems()[ct - 1].getDayOfWeek() == index) {
                return getDaysOfWeek().getItems()[ct - 1];
            }
        }

        // Reached when the array is empty or contains no entry for that day.
        return null;
    }

    public ScheduledShutdownConfigItem() {
        // Builds the default seven-day set, Sunday to Saturday.
        setDaysOfWeek(new DaysOfWeekConfigItem());
    }
}
