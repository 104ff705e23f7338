package com.ibm.p8.library.dom;

/*
 * Central place for handling exceptions raised by the JRE extensions.
 * Exceptions passed here are currently ignored.
 */
public class JavaExceptionUtility {
	
	/**
	 * Static-only utility; not instantiable.
	 */
	private JavaExceptionUtility() {
	}
	
	/**
	 * The exception passed in is discarded; nothing is raised or logged.
	 */
	public static void throwException(Throwable exceptionCause) {
	}

}
