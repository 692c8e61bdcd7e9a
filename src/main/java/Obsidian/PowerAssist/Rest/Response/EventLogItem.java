/*
 * One event log entry from GetEventLog, with severity and time kept as raw strings.
 */
package Obsidian.PowerAssist.Rest.Response;

public class EventLogItem 
{
    public String severity;
    public String message;
    public String timeStamp;
}
