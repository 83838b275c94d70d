/*
 * Encrypts a field with Encrypt.encodeWithIv, then decrypts it with the JDK's DES/CBC/PKCS5Padding
 * cipher to show which eight characters of the item act as the key, and checks that an item too
 * short for that window gives an empty field.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

/** Encrypt.encodeWithIv as PayActivity sends the Alipay fields: key = item[4..12), iv "YOUR_KEY". */
public class EncryptTest {
    /**
     * DESKeySpec takes the key's first eight UTF-8 bytes, and the eight-byte iv matches the DES
     * block size.
     */
    private static String decode(String b64, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    @Test
    public void encodesWithTheItemsMiddleEightCharactersAsKey() throws Exception {
        String item = "AB12CD34EF56GH78IJ90KL12MN34OP56";
        String sent = Encrypt.encodeWithIv("[畅途]青岛至济南", item, "YOUR_KEY");
        assertEquals("[畅途]青岛至济南", decode(sent, item.substring(4, 12), "YOUR_KEY"));
        // A fixed iv makes the output repeatable, so equal output after replacing characters 0 to
        // 3 shows they play no part, while changing characters 6 and 7 next alters it.
        assertEquals(sent, Encrypt.encodeWithIv("[畅途]青岛至济南", "ZZZZ" + item.substring(4), "YOUR_KEY"));
        assertNotEquals(sent, Encrypt.encodeWithIv("[畅途]青岛至济南", item.substring(0, 6) + "ZZ" + item.substring(8), "YOUR_KEY"));
    }

    @Test
    public void aShortItemGivesAnEmptyField() {
        // "SHORT" has five characters, too few to reach the window [4, 12).
        assertEquals("", Encrypt.encodeWithIv("1", "SHORT", "YOUR_KEY"));
    }
}
