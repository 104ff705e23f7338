/*
 * Stand-in for com.ibm.cics.server.LengthErrorException of the CICS host library (JCICS), written for this
 * project: the condition raised when a length given is out of range.
 */
package com.ibm.cics.server;

public class LengthErrorException extends CicsConditionException {

    public LengthErrorException(String message, int resp2) {
        super(message, resp2);
    }
}
