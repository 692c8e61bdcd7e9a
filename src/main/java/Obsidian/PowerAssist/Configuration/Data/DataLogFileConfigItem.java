/*
 * Holds the settings for one data log file, bound to XML by JAXB through its fields. The
 * constructor sets defaults of a 30-second log interval, 365 days of retention and a comma as the
 * delimiter.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DataLogFileConfigItem {

	public DataLogFileConfigItem() {
		this.setLogIntervalInSeconds(30);
		this.setNumberOfDaysToRetain(365);
		this.setDataLogDelimiter(",");

	}

	public final long getNumberOfDaysToRetain() {
		return NumberOfDaysToRetain;
	}

	public final void setNumberOfDaysToRetain(long value) {
		NumberOfDaysToRetain = value;
	}

	/**
	 * A long, unlike the int interval, and it keeps its default when the XML omits it.
	 */
	@XmlElement(name = "NumberOfDaysToRetain")
	private long NumberOfDaysToRetain;

	public final int getLogIntervalInSeconds() {
		return LogIntervalInSeconds;
	}

	public final void setLogIntervalInSeconds(int value) {
		LogIntervalInSeconds = value;
	}

	@XmlElement(name = "LogIntervalInSeconds")
	private int LogIntervalInSeconds;

	public final String getDataLogDelimiter() {
		return DataLogDelimiter;
	}

	public final void setDataLogDelimiter(String value) {
		DataLogDelimiter = value;
	}

	@XmlElement(name = "DataLogDelimiter")
	private String DataLogDelimiter;

}
