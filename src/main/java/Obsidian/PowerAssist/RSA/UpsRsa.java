/*
 * Encrypts strings with RSA into Base64 text and reverses that. Both directions first call
 * LoadKeys, which reads the Base64-encoded key pair from the config folder. If a key file is
 * missing, it first generates and writes a new 2048-bit pair. It then caches both keys in static
 * fields for later calls.
 */
package Obsidian.PowerAssist.RSA;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Logging.LoggingHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 Encrypts the secrets kept in the settings file. The key pair lives in the shared config folder,
 beside the settings file, so that the monitoring service can decrypt them; it is made on first use.
*/
public class UpsRsa {

    private static final String PublicKeyFileName = "PowerAssist-rsa.public";
    private static final String PrivateKeyFileName = "PowerAssist-rsa.private";
    private static final String Transformation = "RSA/ECB/PKCS1Padding";

    private static PublicKey _publicKey;
    private static PrivateKey _privateKey;

    public static String Encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            LoadKeys();
            Cipher cipher = Cipher.getInstance(Transformation);
            cipher.init(Cipher.ENCRYPT_MODE, _publicKey);
            // PKCS#1 padding with a 2048-bit key limits the plaintext to 245 bytes of UTF-8, so
            // longer values make doFinal throw.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LoggingHelper.LogException(e);
            return value;
        }
    }

    /**
     Returns the decrypted value, or the value itself when Encrypt did not make it (such as the plain defaults).
    */
    public static String Decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Decoding runs before LoadKeys, so a value that is not Base64 comes back unchanged
            // without the key files being touched.
            byte[] encrypted = Base64.getDecoder().decode(value);
            LoadKeys();
            Cipher cipher = Cipher.getInstance(Transformation);
            cipher.init(Cipher.DECRYPT_MODE, _privateKey);
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    private static synchronized void LoadKeys() throws Exception {
        // The private key is assigned last, so a non-null value means both keys are loaded;
        // synchronized stops concurrent first calls from generating two pairs.
        if (_privateKey != null) {
            return;
        }
        File publicKeyFile = new File(ConfigurationClient.GetConfigFolder(), PublicKeyFileName);
        File privateKeyFile = new File(ConfigurationClient.GetConfigFolder(), PrivateKeyFileName);
        // If either file is missing, both are regenerated, so values encrypted under the old pair
        // can no longer be decrypted and Decrypt returns them as stored.
        if (!publicKeyFile.isFile() || !privateKeyFile.isFile()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            Files.write(publicKeyFile.toPath(), Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
            Files.write(privateKeyFile.toPath(), Base64.getEncoder().encode(keyPair.getPrivate().getEncoded()));
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        _publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(Files.readAllBytes(publicKeyFile.toPath()))));
        _privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readAllBytes(privateKeyFile.toPath()))));
    }
}
