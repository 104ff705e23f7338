/*
 * Stand-in for com.ibm.cics.server.CicsConditionException of the CICS host library (JCICS),
 * written for this project: a CICS condition raised by a call, with its RESP2 detail code.
 * The RESP2 values are the stand-in's own (each raising call documents its value).
 */
package com.ibm.cics.server;

public class CicsConditionException extends CicsException {

    private final int resp2;

    public CicsConditionException(String message, int resp2) {
        super(message);
        this.resp2 = resp2;
    }

    public int getRESP2() {
        return resp2;
    }
}
