/*
 * Stand-in for com.ibm.cics.server.RolledBackException of the CICS host library (JCICS), written for this
 * project: the condition raised when a syncpoint could not commit and the task was rolled back.
 */
package com.ibm.cics.server;

public class RolledBackException extends CicsConditionException {

    public RolledBackException(String message, int resp2) {
        super(message, resp2);
    }
}
