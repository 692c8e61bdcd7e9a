/*
 * Connects a Paho MQTT client to a broker on localhost, using the eventing port from the
 * configuration. It subscribes the client to the PowerAssist topics listed here and sends every
 * delivery to the callback passed in. The constructor connects synchronously through
 * InitializeMqtt. If connecting throws an MqttException, a one-shot task on a daemon timer
 * disposes the failed client and calls InitializeMqtt again after five seconds, repeating until a
 * connect succeeds. Dispose disconnects and closes whichever client is current.
 */
package Obsidian.PowerAssist.Eventing;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Logging.LoggingHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PowerAssistEventClient {
	
	//subscribed topics
	public static final String Topic_CancelShutdownNotify = "powerassist/CancelShutdownNotify";
	public static final String Topic_MessageNotification = "powerassist/MessageNotification";
	public static final String Topic_UpsConnectionStatusNotify = "powerassist/UpsConnectionStatusNotify";
	public static final String Topic_UpsDataLogUpdate = "powerassist/UpsDataLogUpdate";
	public static final String Topic_UpsEventLogUpdate = "powerassist/UpsEventLogUpdate";
	public static final String Topic_UpsInformationNotify = "powerassist/UpsInformationNotify";
	public static final String Topic_ConfigurationChangedNotify = "powerassist/ConfigurationChangedNotify";

	/**
	 * Replaced on every connection attempt; Dispose acts on the latest one.
	 */
	private MqttClient _client;
	private ConfigurationClient _configurationClient;
	private MqttCallback _mqttCallback;
	/**
	 * A daemon timer, so a pending retry never keeps the JVM running.
	 */
	private final Timer _retryTimer = new Timer(true);
	private static final long RetryDelayMilliseconds = 5000;
	
    public PowerAssistEventClient(ConfigurationClient configurationClient, MqttCallback mqttCallback)
    {
    	_configurationClient = configurationClient;
    	_mqttCallback = mqttCallback;
    	InitializeMqtt();
    }
    
    
    private void InitializeMqtt()
    {
    	String broker     = "tcp://localhost:" + _configurationClient.getConfiguration().getServerConnection().getMonitoringServiceEventingEpaPort();
        // A freshly generated id on every attempt, including retries.
        String clientId   = "JavaApp-" + MqttClient.generateClientId();
        MemoryPersistence persistence = new MemoryPersistence();
        
        
        try {
			_client = new MqttClient(broker, clientId, persistence);
			
			// MQTT connection options
	        MqttConnectOptions connOpts = new MqttConnectOptions();
	        // With a clean session the broker keeps no subscriptions between connections, which is
	        // why each successful connect subscribes again below.
	        connOpts.setCleanSession(true);

	        //callback
	        _client.setCallback(_mqttCallback);
	        
	        // Connect the client
	        System.out.println("Connecting to MQTT broker: "+broker);
	        
	        // Blocks until connected or until an MqttException is thrown.
	        _client.connect(connOpts);
	        
	        
	        if(_client.isConnected())
	        {
		        System.out.println("Connected to MQTT broker: " + broker);
		        
		        //subscribe
		        _client.subscribe(Topic_CancelShutdownNotify);
		        _client.subscribe(Topic_MessageNotification);
		        _client.subscribe(Topic_UpsConnectionStatusNotify);
		        _client.subscribe(Topic_UpsDataLogUpdate);
		        _client.subscribe(Topic_UpsEventLogUpdate);
		        _client.subscribe(Topic_UpsInformationNotify);
		        _client.subscribe(Topic_ConfigurationChangedNotify);
	        }
	        else
	        {
		        System.out.println("Failed to connect to MQTT broker: " + broker);
		        // This path schedules no retry; only an MqttException does.
		        return;
	        }

        } catch (MqttException me) {
            System.out.println("reason " + me.getReasonCode());
            System.out.println("msg " + me.getMessage());
            System.out.println("loc " + me.getLocalizedMessage());
            System.out.println("cause " + me.getCause());
            System.out.println("excep " + me);
            me.printStackTrace();
            
			LoggingHelper.LogException(me);

			// The broker may not be up yet (the service starts after the program): try again later
			_retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Closes the failed client before building a new one; if this attempt also
					// fails, it schedules the next retry itself, so attempts repeat every five
					// seconds.
					Dispose();
					InitializeMqtt();
				}
			}, RetryDelayMilliseconds);

        } catch (Exception e) {
        	
			// Other exceptions are only logged, with no retry.
			LoggingHelper.LogException(e);

        }
        
        
    }
    
    public void Dispose()
    {
    	// Does nothing when no client was ever created, for example when the MqttClient
    	// constructor itself threw.
    	if(_client == null) return;
    	try {
			// Disconnects only when connected, then closes the client in either case, so a client
			// that never connected is still closed.
			if(_client.isConnected()) _client.disconnect();
			System.out.println("MQTT Disconnected");
			_client.close();
		} catch (MqttException e) {
			LoggingHelper.LogException(e);
		}
    }
 
	


}
