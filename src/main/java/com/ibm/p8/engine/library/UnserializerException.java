package com.ibm.p8.engine.library;

/**
 * Thrown by the Unserializer when the serialized data is malformed; it carries the offset at which
 * parsing failed.
 */
public class UnserializerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int failureOffset;

	/**
	 * @param failureOffset the offset in the serialized data where parsing failed.
	 */
	public UnserializerException(int failureOffset) {
		super("Error at offset " + failureOffset);
		this.failureOffset = failureOffset;
	}

	public int getFailureOffset() {
		return failureOffset;
	}
}
