/*
 * Stand-in for com.ibm.cics.server.RecordNotFoundException of the CICS host library (JCICS), written for this
 * project: the condition raised when the requested record, field or data is absent.
 */
package com.ibm.cics.server;

public class RecordNotFoundException extends CicsConditionException {

    public RecordNotFoundException(String message, int resp2) {
        super(message, resp2);
    }
}
