/*
 * One data log entry from GetDataLog, with every value, timestamps included, kept as a string.
 */
package Obsidian.PowerAssist.Rest.Response;

public class DataLogItem 
{
    public String reading;
    public String readingType;
    public String unitType;
    public String initialReadingTimestamp;
	public String latestReadingTimestamp;
}
