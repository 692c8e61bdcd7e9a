/*
 * Holds one event log row: the message and timestamp text, plus an icon glyph string chosen from
 * the severity name at construction. Rows sort by timestamp text.
 */
package Obsidian.PowerAssist.ViewItems;

import javafx.beans.property.SimpleStringProperty;

public class EventLogViewItem implements Comparable<EventLogViewItem>
{
    private SimpleStringProperty message;
    private SimpleStringProperty severityIconText;
    private SimpleStringProperty timeStamp;

    /**
     * Compares timestamps as strings, so order is chronological only when every timestamp uses the
     * same fixed-width, largest-unit-first format.
     */
    @Override
    public int compareTo(EventLogViewItem o)
    {
        return this.getTimeStamp().compareTo(o.getTimeStamp());
    }

    public enum Severity
    {
        Normal,
        Warning,
        Critical
    }

    public EventLogViewItem(String timeStamp, String severity, String message)
    {
        this.message = new SimpleStringProperty(message);
        this.timeStamp = new SimpleStringProperty(timeStamp);

        // The severity match ignores case. Each of the three accepted names maps to its own icon
        // glyph, and any other name leaves the icon text unassigned.
        if (severity.equalsIgnoreCase("Informational"))
        {
            this.severityIconText = new SimpleStringProperty("\uE124");
        }
        else if (severity.equalsIgnoreCase("Warning"))
        {
            this.severityIconText = new SimpleStringProperty("\uE9DC");
        }
        else if (severity.equalsIgnoreCase("Critical"))
        {
            this.severityIconText = new SimpleStringProperty("\uE9DB");
        }
    }

    public String getSeverityIconText()
    {
        return severityIconText.get();
    }

    public String getMessage()
    {
        return message.get();
    }

    public String getTimeStamp()
    {
        return timeStamp.get();
    }
}
