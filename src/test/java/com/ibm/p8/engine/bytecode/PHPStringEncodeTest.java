package com.ibm.p8.engine.bytecode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ibm.p8.engine.core.types.PHPString;

class PHPStringEncodeTest {

	@Test
	void base16RoundTripsEveryByteValue() {
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		String encoded = PHPStringEncode.encodeBase16(bytes);
		assertEquals(512, encoded.length());
		assertEquals("00017f80ff", PHPStringEncode.encodeBase16(new byte[] {0, 1, 0x7f, (byte) 0x80, (byte) 0xff}));
		assertArrayEquals(bytes, PHPStringEncode.decodeBase16(encoded));
		assertThrows(IllegalArgumentException.class, () -> PHPStringEncode.decodeBase16("abc"));
		assertThrows(IllegalArgumentException.class, () -> PHPStringEncode.decodeBase16("zz"));
	}

	@Test
	void onlyStringsThatSurviveTheRuntimeEncodingAreSafe() {
		assertTrue(PHPStringEncode.isSafe(PHPString.create("plain text\n")));
		// a lone 0xff byte is not text in the runtime encoding (UTF-8 by default)
		assertFalse(PHPStringEncode.isSafe(PHPString.create(new byte[] {'a', (byte) 0xff})));
	}

	@Test
	void constantPoolCheckCountsModifiedUtf8Bytes() {
		char[] ascii = new char[65533];
		Arrays.fill(ascii, 'a');
		assertTrue(AsmMethodWriter.constant_UTF8_64k_check(new String(ascii)));
		assertFalse(AsmMethodWriter.constant_UTF8_64k_check(new String(ascii) + "a"));
		// three bytes each above U+07FF, two each for NUL and U+0080..U+07FF
		char[] wide = new char[21844];
		Arrays.fill(wide, '\u20ac');
		assertTrue(AsmMethodWriter.constant_UTF8_64k_check(new String(wide) + "a"));
		assertFalse(AsmMethodWriter.constant_UTF8_64k_check(new String(wide) + "\u0000"));
	}
}
