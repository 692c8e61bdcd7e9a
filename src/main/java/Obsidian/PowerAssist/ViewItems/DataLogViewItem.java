/*
 * Holds one data log row as four JavaFX string properties read through plain getters, and orders
 * rows by comparing their timestamp text.
 */
package Obsidian.PowerAssist.ViewItems;

import javafx.beans.property.SimpleStringProperty;

public class DataLogViewItem implements Comparable<DataLogViewItem>
{
    private SimpleStringProperty unit;
    private SimpleStringProperty readingType;
    private SimpleStringProperty reading;
    private SimpleStringProperty timeStamp;

    /**
     * Compares timestamps as strings, so sorting is chronological only when every timestamp uses
     * the same fixed-width, largest-unit-first format.
     */
    @Override
    public int compareTo(DataLogViewItem o)
    {
        return this.getTimeStamp().compareTo(o.getTimeStamp());
    }

    public String getUnit()
    {
        return unit.get();
    }

    public String getReadingType()
    {
        return readingType.get();
    }

    public String getReading()
    {
        return reading.get();
    }

    public String getTimeStamp()
    {
        return timeStamp.get();
    }

    /**
     * Parameter order (timestamp, type, reading, unit) differs from the field order, so callers
     * must follow this signature.
     */
    public DataLogViewItem(String timeStamp, String readingType, String reading, String unit)
    {
        this.readingType = new SimpleStringProperty(readingType);
        this.reading = new SimpleStringProperty(reading);
        this.timeStamp = new SimpleStringProperty(timeStamp);
        this.unit = new SimpleStringProperty(unit);
    }
}
