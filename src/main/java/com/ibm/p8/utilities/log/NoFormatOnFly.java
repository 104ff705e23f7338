package com.ibm.p8.utilities.log;

/**
 * Marks a handler that takes trace records unformatted, so P8LogManager does not wrap it in a
 * FormatOnFlyHandlerWrapper.
 */
public interface NoFormatOnFly {
}
