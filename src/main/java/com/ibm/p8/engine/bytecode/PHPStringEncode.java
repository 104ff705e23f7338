package com.ibm.p8.engine.bytecode;

import java.util.Arrays;

import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPString;

/**
 * Carries PHP string constants into generated classes. A class file can only hold Java strings,
 * so a string whose bytes do not survive the trip through the runtime encoding is written as the
 * base-16 text of its bytes ("ab" becomes "6162") and rebuilt from that when the class runs.
 */
public class PHPStringEncode {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * @param bytes the string's bytes
	 * @return two hex digits for each byte, high nibble first
	 */
	public static String encodeBase16(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	/**
	 * The reverse of encodeBase16; generated code calls it by reflection (AsmMethodWriter).
	 *
	 * @param encoded text made by encodeBase16
	 * @return the bytes it stands for
	 */
	public static byte[] decodeBase16(String encoded) {
		if (encoded.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length base16 string");
		}
		byte[] bytes = new byte[encoded.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(encoded.charAt(2 * i), 16);
			int low = Character.digit(encoded.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a base16 string: " + encoded);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * A string is safe to embed as a Java string when its Java form, encoded again with the
	 * runtime encoding, gives back exactly its bytes.
	 *
	 * @param phpString the constant
	 * @return true if the Java string form loses nothing
	 */
	public static boolean isSafe(PHPString phpString) {
		byte[] bytes = phpString.getByteArray();
		return Arrays.equals(bytes, ThreadLocalRuntime.getActiveEncoder().encode(phpString.getJavaString()));
	}
}
