/*
 * Stand-in backend (see StubServer): the reply encoding AnalyJson reads, a protocol of the app:
 * Base64(DES/CBC/PKCS5Padding(utf-8 json, key K, iv "qdxjowin")) followed by the 8 characters of K.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class Wire {
    private Wire() {
    }

    public static String encode(String json) {
        String key = String.format("%08d", System.nanoTime() % 100000000L);
        return encode(json, key);
    }

    public static String encode(String json, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.US_ASCII))),
                    new IvParameterSpec("qdxjowin".getBytes(StandardCharsets.US_ASCII)));
            return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8))) + key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
