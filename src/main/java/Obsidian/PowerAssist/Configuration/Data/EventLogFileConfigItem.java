package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Stores options related to the event log file.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class EventLogFileConfigItem {
    @XmlElement(name = "NumberOfDaysToRetain")
    private long NumberOfDaysToRetain;

    @XmlElement(name = "EventLogDelimiter")
    private String EventLogDelimiter;

    /**
     * @return Number of days to retain events.
     */
    public final long getNumberOfDaysToRetain() {
        return NumberOfDaysToRetain;
    }
    public final void setNumberOfDaysToRetain(long value) {
        NumberOfDaysToRetain = value;
    }

    /**
     * @return Character used to delimit (separate) columns in the CSV file, typically a comma or tab.
     */
    public final String getEventLogDelimiter() {
        return EventLogDelimiter;
    }

    /**
     * Any string is accepted, including one longer than a single character.
     */
    public final void setEventLogDelimiter(String value) {
        EventLogDelimiter = value;
    }

    public EventLogFileConfigItem() {
        // Default retention is 365 days of events, with comma-separated columns.
        setNumberOfDaysToRetain(365);
        setEventLogDelimiter(",");
    }
}
