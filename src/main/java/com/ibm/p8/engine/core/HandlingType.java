package com.ibm.p8.engine.core;

/**
 * Enumeration of possible error handling modes.
 * 
 */

public enum HandlingType {
    /**
     * Normal and Suppress differ only in whether the usual warning message is produced.
     */
    Normal, // should not throw, can be suppressed. generates normal warning message.
    Suppress, // should not throw, can be suppressed. does not generate normal warning message.
    Throw // should  throw, cannot be suppressed. error reporting options does not affect error handling.
} // HandlingType
