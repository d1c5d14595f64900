/*
 * Checks that CipherHelper output hides the plaintext, decrypts only with its own passphrase, and
 * gives "" for a wrong passphrase or a changed last byte.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CipherHelperTest {
    @Test
    public void roundTripOnlyWithItsPassphrase() {
        String plain = "02:00:00:00:00:00;PURCHASED";
        byte[] sealed = new CipherHelper("pass").encrypt(plain);
        // ISO_8859_1 maps each byte to one char, so the search runs over the raw bytes.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("PURCHASED"));
        assertEquals(plain, new CipherHelper("pass").decrypt(sealed));
        assertEquals("", new CipherHelper("other").decrypt(sealed));
        sealed[sealed.length - 1] ^= 1;
        assertEquals("", new CipherHelper("pass").decrypt(sealed));
    }
}
