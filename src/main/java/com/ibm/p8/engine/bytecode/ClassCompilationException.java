/*
 * Checked exception that carries another throwable only as its cause.
 */
package com.ibm.p8.engine.bytecode;

public class ClassCompilationException extends Exception {
	private static final long serialVersionUID = 5679790802162839032L;

	public ClassCompilationException(Throwable e) {
		super(e);
	}
}
