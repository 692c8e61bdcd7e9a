/*
 * Connection status event carrying a MessageNotificationType ordinal, which may be null.
 */
package Obsidian.PowerAssist.Eventing.Messages;

public class UpsConnectionStatusNotify extends PowerAssistBaseEvent {
	public Integer NotificationType;
}
