/*
 * Error signalling a failed translation in this package; because it extends Error it passes up
 * without throws clauses, and each constructor hands its message and cause straight to Error.
 */
package com.ibm.p8.engine.bytecode.level1;

/**
 *
 *	Wrapper class for any errors that occur during translation.
 *
 */
class TranslationError extends Error {

	private static final long serialVersionUID = 1L;

	public TranslationError()
	{
		super();
	}

    public TranslationError(String message, Throwable cause){
        super(message, cause);
    }

    public TranslationError(String message)
    {
        super(message);
    }

    public TranslationError(Throwable cause){
        super(cause);
    }
}
