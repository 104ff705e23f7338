package com.ibm.p8.engine.bytecode;

/**
 * 
 *  is thrown when translation of a code block results
 *  in java methods which are beyond size limit
 */
public class BytecodeSizeLimitException extends Exception {
	
	private static final long serialVersionUID = 5679790802162839032L;

	/**
	 * Wraps the ClassFormatError raised when a translated method exceeds the size limit.
	 */
	public BytecodeSizeLimitException(ClassFormatError e) {
		super(e);
	}
	
}
