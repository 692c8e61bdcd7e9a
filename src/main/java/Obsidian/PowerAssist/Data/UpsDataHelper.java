/*
 * Receives PowerAssist MQTT events and turns them into UPS state and listener calls for the rest
 * of the program. Initialize builds a PowerAssistEventClient wired to the shared callback, and
 * that client connects and subscribes. messageArrived routes each message by topic, deserializes
 * it from JSON where needed, and hands it to a static handler. The handlers update the two static
 * UpsData slots and the multiple-UPS flag, then notify the registered listener lists. All state is
 * static, so Initialize must run before any message is handled, and ShutdownEventing ends delivery
 * by disposing the client.
 */
package Obsidian.PowerAssist.Data;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Eventing.Messages.MessageNotification;
import Obsidian.PowerAssist.Eventing.Messages.MessageNotificationType;
import Obsidian.PowerAssist.Eventing.Messages.UpsConnectionStatusNotify;
import Obsidian.PowerAssist.Eventing.Messages.UpsInformationNotify;
import Obsidian.PowerAssist.Eventing.PowerAssistEventClient;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.Rest.MonitoringServerClient;
import Obsidian.PowerAssist.Rest.Response.ShutdownConfigResponse;
import Obsidian.PowerAssist.Rest.Response.UpsDeviceInformation;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class UpsDataHelper {
	
	/**
	 * Shared by the PowerAssistEventClient built in Initialize; Paho calls these methods on its
	 * own client thread, so every listener callback below also runs on that thread.
	 */
	private static MqttCallback _mqttCallback = new MqttCallback() {
		@Override
		public void connectionLost(Throwable cause) {
			// Only prints the cause; nothing here tries to reconnect.
			System.out.println(MessageFormat.format("Connection lost. Cause: {0}", cause));
		}
	
		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {

			// A new mapper is built for each message, and the payload bytes are decoded with the
			// platform default charset before parsing.
			ObjectMapper mapper = new ObjectMapper();
			String stringMessage = new String(message.getPayload());
	        
			// Any parse or handler failure is logged and swallowed, so it never reaches the Paho
			// client, which shuts the connection down when messageArrived throws.
			try {
			switch(topic) {
				
			case PowerAssistEventClient.Topic_MessageNotification:
				MessageNotification messageMessageNotification = mapper.readValue(stringMessage, MessageNotification.class);
				OnUpsMessageNotify(messageMessageNotification);
				break;
			
			case PowerAssistEventClient.Topic_UpsEventLogUpdate:
				
				// The topic itself is the signal to refresh; the payload is not parsed for this
				// case.
				UpsEventLogUpdate();
				
				break;
			
			case PowerAssistEventClient.Topic_UpsConnectionStatusNotify:
				UpsConnectionStatusNotify messageUpsConnectionStatusNotify = mapper.readValue(stringMessage, UpsConnectionStatusNotify.class);
				OnUpsConnectionStatusNotify(messageUpsConnectionStatusNotify);
				break;
			case PowerAssistEventClient.Topic_UpsInformationNotify:
				UpsInformationNotify messageUpsInformationNotify = mapper.readValue(stringMessage, UpsInformationNotify.class);
				// Fetches the current device list from the monitoring server and copies it into
				// the two UpsData slots.
				final UpsDeviceInformation[] upsDeviceInformations = _monitoringServerClient.GetUpsDeviceInformation();
				UpdateUpsDatas(upsDeviceInformations);
				break;
				
			// These subscribed topics take no action beyond the prints below.
			case PowerAssistEventClient.Topic_CancelShutdownNotify:
				break;
			case PowerAssistEventClient.Topic_ConfigurationChangedNotify:
				break;
			case PowerAssistEventClient.Topic_UpsDataLogUpdate:
				break;
			}		
			} catch(Exception exc) {
				LoggingHelper.LogException(exc);
			}
			
			
			// Runs for every topic, including after a failure was logged above.
			System.out.println("Received message topic:" + topic);	        
			System.out.println("Received message content:" + new String(message.getPayload()));
		
		}
	
		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			try
			{
				System.out.println(MessageFormat.format("Callback: delivered message to topics {0}", Arrays.asList(token.getTopics())));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	
	
	///// ups connections changed
	private static List<UpsConnectionsChangedListener> connectionsChangedListeners = new ArrayList<UpsConnectionsChangedListener>();

	/**
	 * Listeners stay in a static list for the program's lifetime; adding the same listener twice
	 * makes it fire twice.
	 */
	public static void addUpsConnectionsChangedListener(UpsConnectionsChangedListener toAdd) {
	    connectionsChangedListeners.add(toAdd);
	}
	
	/**
	 * Fired from UpdateUpsDatas only when the second UPS slot appears or disappears.
	 */
	public interface UpsConnectionsChangedListener {
	    void upsConnectionsChanged();
	}

	
	
	///// ups message notify
	private static List<UpsMessageNotifyListener> messageNotifyListeners = new ArrayList<UpsMessageNotifyListener>();

	public static void addUpsMessageNotifyListener(UpsMessageNotifyListener toAdd) {
		messageNotifyListeners.add(toAdd);
	}
	
	/**
	 * Gets the level already converted from its integer ordinal, plus the title and text of the
	 * message.
	 */
	public interface UpsMessageNotifyListener {
	    void upsMessageNotify(MessageNotification.NotificationLevel notificationLevel, String title, String message);
	}
	
	
	///// ups event log update
	private static List<RefreshEventLogListener> refreshEventLogListeners = new ArrayList<RefreshEventLogListener>();

	public static void addRefreshEventLogListener(RefreshEventLogListener toAdd) {
		refreshEventLogListeners.add(toAdd);
	}
	
	/**
	 * Fired once per event-log update message, with no data attached.
	 */
	public interface RefreshEventLogListener {
	    void RefreshEventLog();
	}
	
	

	
	
	private static PowerAssistEventClient _powerAssistEventClient;
	private static MonitoringServerClient _monitoringServerClient;
	/**
	 * Constructing the event client connects and subscribes right away, so messages can start
	 * arriving while this call is still running.
	 */
	public static void Initialize(ConfigurationClient configurationClient, MonitoringServerClient monitoringServerClient)
	{
		_powerAssistEventClient = new PowerAssistEventClient(configurationClient, _mqttCallback);
		_monitoringServerClient = monitoringServerClient;
	};
	
	static boolean shutdownInitiated = false;
	/**
	 * Requires Initialize to have run first, since _powerAssistEventClient is null until then.
	 */
	public static void ShutdownEventing()
	{
		System.out.println("Stopping Eventing");
		shutdownInitiated = true;
		_powerAssistEventClient.Dispose();
	}
	
	
	//ups message notify, refresh event log and ups connection status callbacks
	
	private static void OnUpsMessageNotify(MessageNotification message)
	{
		try
		{
			// A null or out-of-range Level throws inside the loop; the exception is logged, and
			// the remaining listeners are skipped for this message.
			for(UpsMessageNotifyListener l : messageNotifyListeners) {
				l.upsMessageNotify(MessageNotification.NotificationLevel.forValue(message.Level), message.Title, message.Message);
			}
		}
		catch(Exception exc)
		{
			LoggingHelper.LogException(exc);
		}
	}
	
	private static void UpsEventLogUpdate()
	{
		try
		{
			for(RefreshEventLogListener l : refreshEventLogListeners) {
				l.RefreshEventLog();
			}
		}
		catch(Exception exc)
		{
			LoggingHelper.LogException(exc);
		}
	}
	
	private static void OnUpsConnectionStatusNotify(UpsConnectionStatusNotify message)
	{
		try
		{
			// A message without a type is ignored entirely, including the shutdown-config refresh
			// below.
			if(message == null || message.NotificationType == null) return;

			
			// Maps the integer to the enum by ordinal; an out-of-range value throws and is logged
			// by the catch.
			MessageNotificationType messageNotificationType = MessageNotificationType.forValue(message.NotificationType);
			
			// The empty array clears both slots, and it fires the connections-changed event if a
			// second UPS was known before.
			if(messageNotificationType == MessageNotificationType.UnableToConnectToUps)
			{
				//clear ups values
				UpdateUpsDatas(new UpsDeviceInformation[] {});
			}
			
		
	        // Refreshed on every typed status message, so getIsMultipleUpses follows the server's
	        // shutdown configuration.
	        ShutdownConfigResponse shutdownConfigResponse = Main.getMonitoringServerClient().ShutdownConfig();
			_isMultipleUpses = shutdownConfigResponse.multipleUpses;

			
		}
		catch(Exception exc)
		{
			LoggingHelper.LogException(exc);
		}
	}





	
	
	//ups device informations
	
	public static UpsData UpsData1 = new UpsData();
	public static UpsData UpsData2 = new UpsData();
	
	/**
	 * Starts false and is only replaced from a shutdown-config response.
	 */
	private static Boolean _isMultipleUpses = false;
	public static Boolean getIsMultipleUpses() {
		return _isMultipleUpses;
	}
	
	/**
	 * Array entries 0 and 1 map to UpsData1 and UpsData2; entries past the second are ignored, and
	 * a missing entry clears its slot.
	 */
	private static void UpdateUpsDatas(UpsDeviceInformation[] upsDeviceInformations)
	{
		if(upsDeviceInformations.length >= 1) UpsData1.UpdateFrom(upsDeviceInformations[0], 0);
		else UpsData1.Clear();
		
		Boolean throwEvent = false;
		if(upsDeviceInformations.length >= 2)
		{
			// Read before UpdateFrom, so it compares against the previous update. For example, if
			// slot 2 held no identifier and the new second entry has one, the result is true; if
			// both the old and new entries have identifiers, it is false.
			throwEvent = UpsData2.getUpsUniqueIdentifier() == null && upsDeviceInformations[1].upsUniqueIdentifier != null;
			UpsData2.UpdateFrom(upsDeviceInformations[1], 1);
		}
		else
		{
			// A second UPS that was present and is now missing also counts as a change, for
			// example when the list goes from two entries to one.
			throwEvent = UpsData2.getUpsUniqueIdentifier() != null;
			UpsData2.Clear();
		}
		
		// A failed config fetch leaves _isMultipleUpses unchanged rather than resetting it.
		ShutdownConfigResponse shutdownConfigResponse = null;
		try {
			shutdownConfigResponse = Main.getMonitoringServerClient().ShutdownConfig();
		} catch (IOException e) {
			LoggingHelper.LogException(e);
		}
		if(shutdownConfigResponse != null) _isMultipleUpses = shutdownConfigResponse.multipleUpses;
		
		// Listeners run after the flag is refreshed, so they see the new getIsMultipleUpses value.
		if(throwEvent)
		{
			for(UpsConnectionsChangedListener l : connectionsChangedListeners) {
			    l.upsConnectionsChanged();
			}
		}
		
	}
	
	
}
