/*
 * Stand-in for com.ibm.cics.server.NonHttpDataException of the CICS host library (JCICS), written
 * for this project: raised when the data received is not an HTTP request. It is not a condition
 * (CicsConditionException) of the call.
 */
package com.ibm.cics.server;

public class NonHttpDataException extends CicsException {

    public NonHttpDataException(String message) {
        super(message);
    }
}
