/*
 * Lists the SNMP v3 privacy ciphers, from None to Aes256.
 */
package Obsidian.PowerAssist.Configuration.Data;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Snmpv3PrivacyTypes {
	None,
	Des,
	Tripledes,
	Aes,
	Aes192,
	Aes256;
    
    @JsonValue
    public int getValue() {
        // One-based, so Jackson writes None as 1 and Aes256 as 6.
        return this.ordinal()+1;
    }

    public static Snmpv3PrivacyTypes forValue(int value) 
    {
        // Indexes values() directly, so only 0 to 5 are accepted; any other value throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }

}
