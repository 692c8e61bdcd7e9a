/*
 * Common fields for every event message; the sender id defaults to "Not Set".
 */
package Obsidian.PowerAssist.Eventing.Messages;

public class PowerAssistBaseEvent {
    public String ThrowerClientId = "Not Set";
    public String EventName;
    
}
