/*
 * Notification types whose integer value is the ordinal, so reordering the constants changes the
 * mapping; forValue throws for values outside 0 to 13.
 */
package Obsidian.PowerAssist.Eventing.Messages;

public enum MessageNotificationType
{
	OnBatteryPower,
	AcPowerRestored,
	UnableToConnectToUps,
	RetryCountExceeded,
	PercentageToShutdownChanged,
	MinutesToShutdownChanged,
	RuntimeToEmptyInMinutesChanged,
	UpsConnectionEstablished,
	UnableToConnectToMasterServer,
	ConnectedToMasterServer,
	NoHeartbeatDetectedFromMaster,
	ScheduledShutdownTriggered,
	Monitoring,
	NoSnmpUpsDiscovered;
	
	
	public int getValue() {
		return this.ordinal();
	}

	public static MessageNotificationType forValue(int value) {
		return values()[value];
	}
	
}
