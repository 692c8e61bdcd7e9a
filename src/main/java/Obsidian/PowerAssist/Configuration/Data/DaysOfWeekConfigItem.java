/*
 * Holds the per-day entries of a weekly shutdown schedule as one array, bound to XML through JAXB.
 * The constructor fills the array with seven new entries tagged Sunday through Saturday, so a
 * freshly built object has one entry per day in that order, until the setter replaces the whole
 * array.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Field access means JAXB reads and writes the Items field directly rather than going through
 * getItems and setItems.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DaysOfWeekConfigItem {
    @XmlElement(name = "DayOfWeekScheduleConfigItem")
    private DayOfWeekScheduleConfigItem[] Items;
    /**
     Returns the collection of 7 DayOfWeekScheduleConfigItem items, one for each day of the week.
     The collection element 0 is Sunday through element 6 which is Saturday.
    */
    public final DayOfWeekScheduleConfigItem[] getItems() {
        // Returns the live array, not a copy, so changes made to its elements change this object.
        return Items;
    }
    /**
     * Stores the array as given, with no check on its length or day order.
     */
    public final void setItems(DayOfWeekScheduleConfigItem[] value) {
        Items = value;
    }

    public DaysOfWeekConfigItem() {
        DayOfWeekScheduleConfigItem item_Sunday = new DayOfWeekScheduleConfigItem();
        item_Sunday.setDayOfWeek(DayOfWeek.Sunday);

        DayOfWeekScheduleConfigItem item_Monday = new DayOfWeekScheduleConfigItem();
        item_Monday.setDayOfWeek(DayOfWeek.Monday);

        DayOfWeekScheduleConfigItem item_Tuesday = new DayOfWeekScheduleConfigItem();
        item_Tuesday.setDayOfWeek(DayOfWeek.Tuesday);

        DayOfWeekScheduleConfigItem item_Wednesday = new DayOfWeekScheduleConfigItem();
        item_Wednesday.setDayOfWeek(DayOfWeek.Wednesday);

        DayOfWeekScheduleConfigItem item_Thursday = new DayOfWeekScheduleConfigItem();
        item_Thursday.setDayOfWeek(DayOfWeek.Thursday);

        DayOfWeekScheduleConfigItem item_Friday = new DayOfWeekScheduleConfigItem();
        item_Friday.setDayOfWeek(DayOfWeek.Friday);

        DayOfWeekScheduleConfigItem item_Saturday = new DayOfWeekScheduleConfigItem();
        item_Saturday.setDayOfWeek(DayOfWeek.Saturday);

        // The array order fixes the indices: Sunday is at 0 and Saturday at 6, so Items[3] is the
        // Wednesday entry.
        setItems(new DayOfWeekScheduleConfigItem[] {item_Sunday, item_Monday, item_Tuesday, item_Wednesday, item_Thursday, item_Friday, item_Saturday });
    }
}
