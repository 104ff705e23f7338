package com.ibm.phpj.xapi.types;

import java.nio.ByteBuffer;

/**
 * A PHP string: a run of bytes, which may also be read as a Java string.
 */
public interface XAPIString
{
	/**
	 * @return a copy of the bytes of the string
	 */
	byte[] getBinaryString();

	/**
	 * @return the bytes decoded as a Java string
	 */
	String getString();

	/**
	 * Puts the bytes of the string into the buffer.
	 * @param buffer buffer to fill
	 */
	void copyTo(ByteBuffer buffer);

	/**
	 * @return the number of bytes in the string
	 */
	int getBinaryLength();
}
