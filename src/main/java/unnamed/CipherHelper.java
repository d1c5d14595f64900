/*
 * Encrypts strings with AES-GCM under a key derived once, in the constructor, from the passphrase,
 * and decrypts the layout that encrypt produces. encrypt draws a fresh random IV on each call and
 * returns the IV followed by the ciphertext and its tag. decrypt splits that layout apart again.
 * Failures on the encrypt side surface as IllegalStateException, while decrypt turns any failure
 * into an empty string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM keyed from SHA-256 of the passphrase; output is the 12-byte IV followed by the ciphertext. */
public class CipherHelper {
    private static final int IV_LENGTH = 12;
    private final SecretKeySpec key;

    public CipherHelper(String passphrase) {
        try {
            // SHA-256 always yields 32 bytes, so the key is AES-256 for a passphrase of any
            // length.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // copyOf grows the IV array to the full length. For example, a 5-byte text gives 5
            // bytes of ciphertext plus a 16-byte tag, so body is 21 bytes and out is 12 + 21 = 33
            // bytes. The body is then copied in after the IV.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns "" when the data was not encrypted with this passphrase or was altered. */
    public String decrypt(byte[] data) {
        // Input of 12 bytes or fewer has no room for anything after the IV, so it is rejected
        // before a cipher is set up.
        if (data.length <= IV_LENGTH) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
