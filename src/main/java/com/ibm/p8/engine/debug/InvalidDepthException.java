package com.ibm.p8.engine.debug;

/**
 * The stack depth asked for has no frame.
 */
public class InvalidDepthException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDepthException() {
		super();
	}
}
