/*
 * Calls Algorithms directly with a key, data, a mode, an IV (null for ECB) and a direction flag.
 * The tests check the zero padding mcrypt applies to data and key around the JDK cipher.
 */
package com.ibm.p8.library.mcrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The ciphers behind mcrypt_encrypt/mcrypt_decrypt and mcrypt_cbc/mcrypt_ecb: mcrypt's zero padding of
 * data and key, and round trips over the JDK's ciphers.
 */
public class AlgorithmsTest {

	private final Algorithms algorithms = new Algorithms(null);

	@Test
	public void cbcRoundTripPadsTheDataWithZerosToWholeBlocks() throws Exception {
		byte[] key = "secret key".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] data = "Hello, mcrypt!!!!".getBytes(StandardCharsets.US_ASCII);
		byte[] enc = algorithms.aes128(key, data, ModeOfOperation.CBC, iv, Algorithms.ENCRYPT);
		// 17 bytes of data are padded with zeros to two 16-byte AES blocks, 32 bytes.
		assertEquals(32, enc.length);
		byte[] dec = algorithms.aes128(key, enc, ModeOfOperation.CBC, iv, Algorithms.DECRYPT);
		// Decryption does not strip the padding: the result is the data followed by 15 zero bytes.
		assertArrayEquals(Arrays.copyOf(data, 32), dec);
	}

	@Test
	public void shortKeyIsPaddedWithZeros() throws Exception {
		byte[] data = new byte[16];
		byte[] shortKey = algorithms.aes128(new byte[] { 'k' }, data, ModeOfOperation.ECB, null, Algorithms.ENCRYPT);
		byte[] padded = algorithms.aes128(Arrays.copyOf(new byte[] { 'k' }, 16), data, ModeOfOperation.ECB, null, Algorithms.ENCRYPT);
		// A one-byte key must encrypt exactly as that byte followed by 15 zeros does.
		assertArrayEquals(padded, shortKey);
	}

	@Test
	public void tripleDesCbcRoundTrip() throws Exception {
		byte[] key = "0123456789abcdefghijklmn".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "12345678".getBytes(StandardCharsets.US_ASCII);
		byte[] data = "twelve bytes".getBytes(StandardCharsets.US_ASCII);
		byte[] enc = algorithms.tripleDES(key, data, ModeOfOperation.CBC, iv, Algorithms.ENCRYPT);
		// 12 bytes pad to two 8-byte DES blocks, 16 bytes; the key is 24 bytes and the IV 8.
		assertEquals(16, enc.length);
		byte[] dec = algorithms.tripleDES(key, enc, ModeOfOperation.CBC, iv, Algorithms.DECRYPT);
		assertArrayEquals(Arrays.copyOf(data, 16), dec);
	}
}
