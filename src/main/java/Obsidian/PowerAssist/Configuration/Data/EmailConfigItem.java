package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 Stores the email server and recipients
*/
@XmlAccessorType(XmlAccessType.FIELD)
public class EmailConfigItem {

	@XmlElement(name = "SenderName")
	private String SenderName;
	@XmlElement(name = "SenderEmail")
	private String SenderEmail;
	@XmlElement(name = "EmailRecipients")
	private EmailRecipientsGroupConfigItem EmailRecipients;
	@XmlElement(name = "EnableEmailAlertUpsOnBattery")
	private boolean EnableEmailAlertUpsOnBattery;
	@XmlElement(name = "EnableEmailAlertLowBattery")
	private boolean EnableEmailAlertLowBattery;
	@XmlElement(name = "LowBatteryAlertPercentage")
	private int LowBatteryAlertPercentage;
	@XmlElement(name = "DelayInSecondsBeforeSendingEmail")
	private int DelayInSecondsBeforeSendingEmail;
	@XmlElement(name = "EnableEmailAlertShutdownBegins")
	private boolean EnableEmailAlertShutdownBegins;
	@XmlElement(name = "ServerConfiguration")
	private EmailServerConfiguration ServerConfiguration;

	/**
	 * Display name of the sender.
	 */
	public final String getSenderName() {
		return SenderName;
	}

	public final void setSenderName(String value) {
		SenderName = value;
	}

	/**
	 * Email address of the sender.
	 */
	public final String getSenderEmail() {
		return SenderEmail;
	}

	public final void setSenderEmail(String value) {
		SenderEmail = value;
	}

	/**
	 * List of recipients where this email will be sent
	 */
	public final EmailRecipientsGroupConfigItem getEmailRecipients() {
		return EmailRecipients;
	}

	public final void setEmailRecipients(EmailRecipientsGroupConfigItem value) {
		EmailRecipients = value;
	}

	/**
	 * True/false value to send email when UPS switches to battery, AC power was lost.
	 * Default is false.
	 */
	public final boolean getEnableEmailAlertUpsOnBattery() {
		return EnableEmailAlertUpsOnBattery;
	}

	public final void setEnableEmailAlertUpsOnBattery(boolean value) {
		EnableEmailAlertUpsOnBattery = value;
	}

	/**
	 * True/false value to send email when UPS battery is low, at the selected percent below.
	 */
	public final boolean getEnableEmailAlertLowBattery() {
		return EnableEmailAlertLowBattery;
	}

	public final void setEnableEmailAlertLowBattery(boolean value) {
		EnableEmailAlertLowBattery = value;
	}

	/**
	 * Percent at which to consider UPS low battery.
	 * Default is 20.
	 */
	public final int getLowBatteryAlertPercentage() {
		return LowBatteryAlertPercentage;
	}

	/**
	 * No range check is made, so values below 0 or above 100 are stored as given.
	 */
	public final void setLowBatteryAlertPercentage(int value) {
		LowBatteryAlertPercentage = value;
	}

	/**
	 * Delay (in seconds) before sending email.
	 * Default is 5.
	 */
	public final int getDelayInSecondsBeforeSendingEmail() {
		return DelayInSecondsBeforeSendingEmail;
	}

	/**
	 * No check is made, so zero or negative delays are stored as given.
	 */
	public final void setDelayInSecondsBeforeSendingEmail(int value) {
		DelayInSecondsBeforeSendingEmail = value;
	}

	/**
	 * True/false value to email when shutdown begins.
	 * Default is false (check box is not checked).
	 */
	public final boolean getEnableEmailAlertShutdownBegins() {
		return EnableEmailAlertShutdownBegins;
	}

	public final void setEnableEmailAlertShutdownBegins(boolean value) {
		EnableEmailAlertShutdownBegins = value;
	}

	/**
	 * SMTP mail server connection information
	 */
	public final EmailServerConfiguration getServerConfiguration() {
		return ServerConfiguration;
	}

	public final void setServerConfiguration(EmailServerConfiguration value) {
		ServerConfiguration = value;
	}

	/**
	 * Nested objects are created up front, so getEmailRecipients and getServerConfiguration return
	 * non-null until a caller or the XML sets them to null. The three alert flags are left at the
	 * Java default of false.
	 */
	public EmailConfigItem() {
		setEmailRecipients(new EmailRecipientsGroupConfigItem());
		setServerConfiguration(new EmailServerConfiguration());

		// Defaults are 20 percent and 5 seconds. When the XML omits these elements, JAXB keeps the
		// constructor values.
		setLowBatteryAlertPercentage(20);
		setDelayInSecondsBeforeSendingEmail(5);
	}
}
