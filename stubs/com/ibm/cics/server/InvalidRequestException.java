/*
 * Stand-in for com.ibm.cics.server.InvalidRequestException of the CICS host library (JCICS), written for this
 * project: the condition raised when the call is not valid in this state (e.g. no web request in the task).
 */
package com.ibm.cics.server;

public class InvalidRequestException extends CicsConditionException {

    public InvalidRequestException(String message, int resp2) {
        super(message, resp2);
    }
}
