package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Stores options controlling data logging, diagnostic logging and the event log file.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class LogsConfigItem {
    @XmlElement(name = "DataLogFile")
    private DataLogFileConfigItem DataLogFile;
    @XmlElement(name = "DiagnosticLogFile")
    private DiagnosticLogFileConfigItem DiagnosticLogFile;
    @XmlElement(name = "EventLogFile")
    private EventLogFileConfigItem EventLogFile;

    /**
     Options of the data log file.
    */
    public final DataLogFileConfigItem getDataLogFile() {
        return DataLogFile;
    }
    public final void setDataLogFile(DataLogFileConfigItem value) {
        DataLogFile = value;
    }

    /**
     Options of the diagnostic log file.
    */
    public final DiagnosticLogFileConfigItem getDiagnosticLogFile() {
        return DiagnosticLogFile;
    }
    public final void setDiagnosticLogFile(DiagnosticLogFileConfigItem value) {
        DiagnosticLogFile = value;
    }

    /**
     Options of the event log file.
    */
    public final EventLogFileConfigItem getEventLogFile() {
        return EventLogFile;
    }
    public final void setEventLogFile(EventLogFileConfigItem value) {
        EventLogFile = value;
    }

    /**
     * All three nested option objects are created here, so each getter returns non-null until it
     * is explicitly replaced. Elements missing from the XML leave these defaults in place.
     */
    public LogsConfigItem() {
        setDataLogFile(new DataLogFileConfigItem());
        setDiagnosticLogFile(new DiagnosticLogFileConfigItem());
        setEventLogFile(new EventLogFileConfigItem());
    }
}
