/*
 * The root of the XML configuration document; JAXB binds it through its fields. It groups the
 * culture override and six settings sections, each built in the constructor. Sections missing from
 * a file keep those defaults, and the culture name stays null unless the file sets it.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The document's outer element must have this name for DeserializeConfigFromFile in
 * ConfigurationClient to accept it.
 */
@XmlRootElement(name = "ConfigurationData")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigurationData {

	public final String getOverrideCultureName () {
		return OverrideCultureName;
	}

	public final void setOverrideCultureName(String value) {
		OverrideCultureName = value;
	}	
	@XmlElement(name="OverrideCultureName")
	private String OverrideCultureName;

	public final ServerConnectionConfigItem getServerConnection () {
		return ServerConnection;
	}

	public final void setServerConnection(ServerConnectionConfigItem value) {
		ServerConnection = value;
	}	
	@XmlElement(name="ServerConnection")
	private ServerConnectionConfigItem ServerConnection;
	
	public final UpsPollingConfigItem getUpsPolling() {
		return UpsPolling;
	}

	public final void setUpsPolling(UpsPollingConfigItem value) {
		UpsPolling = value;
	}	
	@XmlElement(name="UpsPolling")
	private UpsPollingConfigItem UpsPolling;

	public final EmailConfigItem getEmail() {
		return Email;
	}

	public final void setEmail(EmailConfigItem value) {
		Email = value;
	}	
        @XmlElement(name="Email")
	private EmailConfigItem Email;
   
	public final ShutdownConfigItem getShutdown() {
		return Shutdown;
	}

	public final void setShutdown(ShutdownConfigItem value) {
		Shutdown = value;
	}	
        @XmlElement(name="Shutdown")
	private ShutdownConfigItem Shutdown;

	public final LogsConfigItem getLogs() {
		return Logs;
	}

	public final void setLogs(LogsConfigItem value) {
		Logs = value;
	}	
        @XmlElement(name="Logs")
	private LogsConfigItem Logs;

	public final ScheduledShutdownConfigItem getScheduledShutdown() {
		return ScheduledShutdown;
	}

	public final void setScheduledShutdown(ScheduledShutdownConfigItem value) {
		ScheduledShutdown = value;
	}	
        @XmlElement(name="ScheduledShutdown")
	private ScheduledShutdownConfigItem ScheduledShutdown;

	/**
	 * JAXB calls this no-argument constructor before unmarshalling, so a section present in the
	 * XML replaces the default object made here.
	 */
	public ConfigurationData() {
		this.setServerConnection(new ServerConnectionConfigItem());
		this.setUpsPolling(new UpsPollingConfigItem());
            this.setEmail(new EmailConfigItem());
             this.setShutdown(new ShutdownConfigItem());
             this.setLogs(new LogsConfigItem());
             this.setScheduledShutdown(new ScheduledShutdownConfigItem());
	}

}
