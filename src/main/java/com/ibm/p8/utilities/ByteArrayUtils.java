package com.ibm.p8.utilities;

/**
 * Utility methods for searching/manipulating byte arrays
 */
public class ByteArrayUtils {

	/**
	 * A non-constructable class
	 */
	private ByteArrayUtils(){
		
	}
	
	/**
	 * Finds the provided byte sequence in the provided byte array
	 * @param haystack The byte array being searched
	 * @param needle The byte sequence being searched for
	 * @param offset The index within haystack at which the search starts
	 * @return -1 if the haystack does not contain the needle, otherwise the index within haystack of the first byte of the needle
	 */
	public static int findBytes(byte[] haystack, byte[] needle, int offset) {
		// Last start index at which the whole needle still fits, e.g. 7 for a 10-byte haystack and
		// a 3-byte needle. It is negative when the needle is longer, so findByte returns -1 at
		// once.
		int lastPossible = haystack.length - needle.length;
		for(int index = offset; index < haystack.length; index++){
			// The needle must hold at least one byte, since needle[0] is read unconditionally.
			// After a failed compare, the loop increment resumes the scan one past this candidate.
			index = findByte(haystack, needle[0], index, lastPossible);	
			if(index < 0) {
				return -1; //we didn't find needle[0]
			} else if(compareBytes(haystack, needle, index) == 0){
				return index; //have exact match
			}
		}
		return -1;
	}
	
	/**
	 * Finds the first instance of the provided byte within the provided array, examining only the given index range
	 * @param haystack The array being searched
	 * @param needle The byte being searched for
	 * @param startIdx The index within the haystack to start the search at
	 * @param endIdx The last index within the haystack to examine (inclusive)
	 * @return the index of the byte, or -1 if it was not found
	 */
	public static int findByte(byte[] haystack, byte needle, int startIdx, int endIdx){
		for(int i = startIdx; i <= endIdx; i++){
			if(haystack[i] == needle){
				return i;
			}

		}
		return -1;
	}
	
	/**
	 * Compares the needle with the bytes of the haystack starting at the given offset
	 * @param haystack The array being examined
	 * @param needle The byte sequence being compared
	 * @param haystackOffset The index within haystack at which the comparison starts
	 * @return 0 on a full match, -1 if the haystack is too short, otherwise the difference of the first mismatching bytes
	 */
	public static int compareBytes(byte[] haystack, byte[] needle, int haystackOffset){
		int retval = 0;
		int haystackIdx = haystackOffset;
		if(haystack.length-haystackOffset < needle.length){
			return -1; /* not enough space in the array */
		}
		for(int i = 0; i < needle.length && retval == 0; i++, haystackIdx++){
			// Masking with 0xFF compares bytes as unsigned 0..255, so 0x80 sorts above 0x7F and
			// the result lies in -255..255.
			retval = (haystack[haystackIdx] & 0xFF) - (needle[i] & 0xFF);
		}
		return retval; //will be 0 if fully match
	}
	
}
