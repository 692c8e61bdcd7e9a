package Obsidian.PowerAssist.Configuration.Data;

/**
 Protocol used to connect to your SMTP server.
*/
public enum SmtpConnectionType {
    /**
     Plain text and no security.
    */
    None,
    /**
     Secure Sockets Layer
    */
    SSL,
    /**
     Transport Layer Security
    */
    TLS;

    /**
     * Uses declaration order: None 0, SSL 1, TLS 2. Reordering changes these numbers.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static SmtpConnectionType forValue(int value) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to 2.
        return values()[value];
    }
}
