/*
 * Lists the SNMP v3 authentication algorithms, from None to Sha512.
 */
package Obsidian.PowerAssist.Configuration.Data;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Snmpv3AuthenticationTypes {
	None,
	Md5,
	Sha1,
	Sha256,
	Sha384,
	Sha512;

    @JsonValue
    public int getValue() {
        // One-based, so Jackson writes None as 1 and Sha512 as 6.
        return this.ordinal()+1;
    }

    public static Snmpv3AuthenticationTypes forValue(int value) 
    {
        // Indexes values() directly, so only 0 to 5 are accepted; any other value throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }

}
