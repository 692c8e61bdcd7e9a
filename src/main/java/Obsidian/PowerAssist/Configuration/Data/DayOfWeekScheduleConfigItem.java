/*
 * Holds one weekday's schedule entry, bound to XML through its fields, and turns its day, hour and
 * minute into a cron-style expression.
 */
package Obsidian.PowerAssist.Configuration.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DayOfWeekScheduleConfigItem {

	public final DayOfWeek getDayOfWeek () {
		return dayOfWeek;
	}

	public final void setDayOfWeek(DayOfWeek value) {
		dayOfWeek = value;
	}	
	@XmlElement(name="DayOfWeek")
	private DayOfWeek dayOfWeek = DayOfWeek.Sunday;

	public final boolean getEnabled () {
		return Enabled;
	}

	public final void setEnabled(boolean value) {
		Enabled = value;
	}	
	@XmlElement(name="Enabled")
	private boolean Enabled;

	public final boolean getRepeatEnabled () {
		return RepeatEnabled;
	}

	public final void setRepeatEnabled(boolean value) {
		RepeatEnabled = value;
	}	
	@XmlElement(name="RepeatEnabled")
	private boolean RepeatEnabled;
	
	public final short getHours() {
		return Hours;
	}

	public final void setHours(short value) {
		Hours = value;
	}
        
        /**
         * Narrows with shortValue, so a null argument throws NullPointerException and values
         * outside the short range wrap, for example 65536 becomes 0.
         */
        public final void setHours(Integer value) {
		Hours = value.shortValue();
	}
       
        @XmlElement(name="Hours")
	private short Hours;
	
	public final short getMinutes() {
		return Minutes;
	}

	public final void setMinutes(short value) {
		Minutes = value;
	}
        
        /**
         * Throws NumberFormatException for text that is not a number or is outside the short
         * range, such as "5a".
         */
        public final void setMinutes(String value) {
		Minutes = Short.parseShort(value);
	}
       
        @XmlElement(name = "Minutes")
	private short Minutes;
        
        public final String getCronExpression(){
            // Six fields: seconds fixed at 0, minutes, hours, '?' for day of month, '*' for month,
            // and the first three characters of the day's toString. For example, minutes 30, hours
            // 22 and a day shown as Friday give "0 30 22 ? * Fri"; numbers are not zero-padded.
            String cronTemplate = String.format("0 %1$s %2$s ? * %3$s", getMinutes(), getHours(), getDayOfWeek().toString().substring(0, 3));
            return cronTemplate;
        }

}
