/*
 * Defines a package-private Error subtype for translation failures; extending Error means it needs
 * no throws declaration, and each constructor passes its arguments straight to Error.
 */
package com.ibm.p8.engine.bytecode.level2;

class TranslationError extends Error {
	
	private static final long serialVersionUID = 1L;

	public TranslationError() {
		super();
	}

	public TranslationError(String message, Throwable cause) {
		super(message, cause);
	}

	public TranslationError(String message) {
		super(message);
	}

	public TranslationError(Throwable cause) {
		super(cause);
	}

}
