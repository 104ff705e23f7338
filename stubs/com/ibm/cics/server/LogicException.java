/*
 * Stand-in for com.ibm.cics.server.LogicException of the CICS host library (JCICS), written for this
 * project: the condition raised when a call out of sequence (e.g. a browse already started).
 */
package com.ibm.cics.server;

public class LogicException extends CicsConditionException {

    public LogicException(String message, int resp2) {
        super(message, resp2);
    }
}
