/*
 * Notification message deserialized from JSON by public field name; its level enum uses the
 * ordinal as its integer value.
 */
package Obsidian.PowerAssist.Eventing.Messages;

public class MessageNotification extends  PowerAssistBaseEvent {
    
	public Integer MessageNotificationType;
	public Integer Level;
	public String Title;
	public String Message;
    
	public static enum NotificationLevel
    {
    	Information,
        Warning,
        Critical;
    		
    	public int getValue() {
    		return this.ordinal();
    	}

    	public static NotificationLevel forValue(int value) {
    		return values()[value];
    	}
    				
    }
}
