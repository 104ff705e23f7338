package com.ibm.p8.engine.bytecode;

/**
 * Thrown when PHP code cannot be translated into Java bytecode.
 */
public class TranslationError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * Extends Error, not Exception, so catch (Exception) blocks do not intercept it.
     */
    public TranslationError() {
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
