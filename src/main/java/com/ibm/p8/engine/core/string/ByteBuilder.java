package com.ibm.p8.engine.core.string;

/**
 * Accumulates byte arrays and other builders into one byte sequence whose total length is tracked.
 */
public interface ByteBuilder {
	
	/**
     * Append byte array to this byte builder
     * 
     * @param component
     */
	public void append(byte[] component);
	
	/**
     * Append byte builder to this byte builder
     * 
     * @param followings
     */
	public void append(ByteBuilder followings);
	
	/**
     * @return byte array length
     */
	public int getByteArrayLength();
	
	/**
     * Converts byte builder to byte array.
     * 
     * @return byte[]
     */
	public byte[] toByteArray();
}
