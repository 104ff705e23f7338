package com.ibm.p8.engine.bytecode.persist;

/**
 * Standard Error implementation
 */
public class CachingError extends Error {

    /** Class serial ID */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public CachingError() {
        // Being an Error, this needs no throws clause and is not caught by catch (Exception)
        // blocks.
        super();
    }

    /**
     * Constructor with message and exception
     *
     * @param message String is Exception message
     * @param cause Throwable is cause of exception
     */
    public CachingError(String message, Throwable cause) {
        super(message, cause);
    }

    public CachingError(String message) {
        super(message);
    }

    public CachingError(Throwable cause) {
        super(cause);
    }

}
