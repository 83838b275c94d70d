// Replacement for sauronsoftware's Base64, written from its callers, on java.util.Base64:
// standard alphabet, padded, one line; decoding tolerates line breaks.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}

	public static String encode(String string) {
		return new String(encode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
	}
}
