/*
 * Stand-in for com.ibm.cics.server.EndOfFileException of the CICS host library (JCICS), written for this
 * project: the condition raised when a browse has passed its last item.
 */
package com.ibm.cics.server;

public class EndOfFileException extends CicsConditionException {

    public EndOfFileException(String message, int resp2) {
        super(message, resp2);
    }
}
