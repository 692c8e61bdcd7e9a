/*
 * Checks that UpsRsa.Encrypt returns a string different from its input that Decrypt turns back
 * into the input, and that Decrypt returns a plain value, an empty string and null unchanged.
 */
package Obsidian.PowerAssist.RSA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The settings secrets: encrypted in the file, given back decrypted; plain defaults pass unchanged. */
public class UpsRsaTest {

    @Test
    public void secretSurvivesEncryptThenDecrypt() {
        String encrypted = UpsRsa.Encrypt("s3cret-Pass");
        assertNotEquals("s3cret-Pass", encrypted);
        assertEquals("s3cret-Pass", UpsRsa.Decrypt(encrypted));
    }

    @Test
    public void plainValueAndNullPassDecrypt() {
        assertEquals("public", UpsRsa.Decrypt("public"));
        assertEquals("", UpsRsa.Decrypt(""));
        assertNull(UpsRsa.Decrypt(null));
    }
}
