package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Stores options related to the diagnostic log file.
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagnosticLogFileConfigItem {
    @XmlElement(name = "MaxFileSizeInBytes")
    private long MaxFileSizeInBytes;

    @XmlElement(name = "RollingInterval")
    private String RollingInterval;

    @XmlElement(name = "RetainedFileCountLimit")
    private int RetainedFileCountLimit;
    
    @XmlElement(name = "DiagnosticLogDelimiter")
    private String DiagnosticLogDelimiter;
    
    /**
     Max file size in bytes before rolling the log to a new file.
    */
    public final long getMaxFileSizeInBytes() {
        return MaxFileSizeInBytes;
    }
    public final void setMaxFileSizeInBytes(long value) {
        MaxFileSizeInBytes = value;
    }
    
    /**
     Returns the name of a RollingInterval value as a string.
    */
    public final String getRollingInterval() {
        return RollingInterval;
    }
    /**
     * Any string is accepted here. Nothing in this class checks it against the RollingInterval
     * names.
     */
    public final void setRollingInterval(String value) {
        RollingInterval = value;
    }
    
    /**
     Max number of rolled logs to retain.
    */
    public final int getRetainedFileCountLimit() {
        return RetainedFileCountLimit;
    }
    public final void setRetainedFileCountLimit(int value) {
        RetainedFileCountLimit = value;
    }
    
    /**
     Character used to delimit (separate) columns in the CSV file, typically a comma or tab.
    */
    public final String getDiagnosticLogDelimiter() {
        return DiagnosticLogDelimiter;
    }
    public final void setDiagnosticLogDelimiter(String value) {
        DiagnosticLogDelimiter = value;
    }

    public DiagnosticLogFileConfigItem() {
        // 3000000 bytes is 3,000,000 bytes, about 2.86 MiB per file before rolling.
        setMaxFileSizeInBytes(3000000);
        setRetainedFileCountLimit(50);
        setDiagnosticLogDelimiter(",");
        // Must match a RollingInterval constant name exactly, since it is stored as text.
        // "Infinite" means the default log never rolls.
        setRollingInterval("Infinite");
    }
}
