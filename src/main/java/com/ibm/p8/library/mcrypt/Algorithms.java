package com.ibm.p8.library.mcrypt;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Algorithms {  
	private RuntimeServices runtimeServices;
	
	final static boolean ENCRYPT = true;
	final static boolean DECRYPT = false;
	
	Algorithms(RuntimeServices runtime) {
		this.runtimeServices = runtime;
	}

	/**
	 * Performs AES-128 encrypt or decrypt of a byte array
	 * @param key The byte array key
	 * @param data The byte array data
	 * @param mode ECB or CBC mode of operation used
	 * @param iv The IV to be used. Used only if mode if CBC
	 * @param transformationType The type of transform. True means encrypt. False means decrypt
	 * @return The AES encrypted or decrypted array
	 * @throws Exception if the cipher cannot be set up or run
	 */
	public byte[] aes128(byte[] key, byte[] data, ModeOfOperation mode, byte[] iv, boolean transformationType) throws Exception {
		final String CIPHER_NAME = "AES";
		
		String transformation = CIPHER_NAME+"/"+mode.toString()+"/NoPadding";
		Cipher c = Cipher.getInstance(transformation);
		int[] keySizes = null;
		int maxKeyLength = Cipher.getMaxAllowedKeyLength(transformation);
		if (maxKeyLength == 128)
			keySizes = new int[] { 16 };
		else {
			keySizes = new int[] { 16, 24, 32};			
		}
		
		return performTransform(c, key, keySizes, data, mode, iv, transformationType, "AES");
	}
	
	/**
	 * Performs TripleDES encrypt or decrypt of a byte array 
	 * @param key The byte array key
	 * @param data The byte array data
	 * @param mode ECB or CBC mode of operation used
	 * @param iv The IV to be used. Used only if mode if CBC
	 * @param transformationType The type of transform. True means encrypt. False means decrypt
	 * @return The TripleDES encrypt or decrypted array
	 * @throws Exception if the cipher cannot be set up or run
	 */
	public byte[] tripleDES(byte[] key, byte[] data, ModeOfOperation mode, byte[] iv, boolean transformationType) throws Exception {
		final String CIPHER_NAME = "TripleDES";
		
		Cipher c = Cipher.getInstance(CIPHER_NAME+"/"+mode.toString()+"/NoPadding");
		
		int[] keySizes = new int[] { 24 };
		
		return performTransform(c, key, keySizes, data, mode, iv, transformationType, CIPHER_NAME);
	}
	
	private byte[] performTransform(Cipher cipher, byte[] key, int[] keySizes, byte[] data, ModeOfOperation mode, byte[] iv, boolean transformationType, String cipherName) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] dataBytes = prepareData(data, cipher.getBlockSize());
		
		Key secretKey = prepareKey(keySizes, key, cipherName);
		
		prepareCipher(cipher, mode, iv, secretKey, transformationType, cipherName);		
		
		return cipher.doFinal(dataBytes);	
	}
	
	private byte[] prepareData(byte[] data, int blkSize) {
		int dataByteLen = data.length;
		int blksNeeded = dataByteLen / blkSize;
		if (dataByteLen % blkSize !=0 || dataByteLen == 0)
			blksNeeded++;
		byte[] dataBytes = new byte[blksNeeded * blkSize];
		System.arraycopy(data, 0, dataBytes, 0, dataByteLen);
		return dataBytes;
	}
	
	private Key prepareKey(int[] keySizeRange, byte[] key, String cipherName) {			
		// Pick the smallest allowed key size that holds the key, or the largest one
		int keySize = keySizeRange[0];
		int keyByteLen = key.length;
		if (keySizeRange.length > 1) {
			for (int index=1; keyByteLen > keySize && index < keySizeRange.length; index++) {
				keySize = keySizeRange[index];
			}
		}
		
		if (key.length > keySize) {
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "mcrypt.keyTooLarge", null);
		}
		
		byte[] keyBytes = new byte[keySize];					
		System.arraycopy(key, 0, keyBytes, 0, keyBytes.length > keyByteLen ? keyByteLen : keyBytes.length);
		return new SecretKeySpec(keyBytes, cipherName);
	}
	private void prepareCipher(Cipher cipher, ModeOfOperation mode, byte[] iv, Key secretKey, boolean transformationType, String cipherName) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeyException, InvalidAlgorithmParameterException {
		int transform = 0;
		if (transformationType)
			transform = Cipher.ENCRYPT_MODE;
		else 
			transform = Cipher.DECRYPT_MODE;
		
		if (mode == ModeOfOperation.CBC) {
			int blkSize = cipher.getBlockSize();
			byte[] ivBytes = new byte[blkSize];
			if (iv != null && iv.length == blkSize) {
				int ivByteLen = iv.length;
				System.arraycopy(iv, 0, ivBytes, 0, ivBytes.length > ivByteLen ? ivByteLen : ivBytes.length);
			}
			else if (iv == null) {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "mcrypt.ivEmpty", null);
			}
			else {
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "mcrypt.ivWrongSize", null);
			}			
			
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            AlgorithmParameters algParams = AlgorithmParameters.getInstance(cipherName);
            algParams.init(ivSpec);
            cipher.init(transform, secretKey, algParams);					
		}
		else {
			// ECB
			cipher.init(transform, secretKey);
		}
		
		
	}
}
