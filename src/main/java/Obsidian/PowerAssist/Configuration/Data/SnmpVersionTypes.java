/*
 * Selects which SNMP parameter block a UPS uses; Jackson serializes each constant as its ordinal,
 * so V1V2 is 0 and V3 is 1.
 */
package Obsidian.PowerAssist.Configuration.Data;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SnmpVersionTypes 
{
    V1V2,
    V3;
    
    @JsonValue
    public int getValue() 
    {
        return this.ordinal();
    }

    public static SnmpVersionTypes forValue(int value) 
    {
        // Any value other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
