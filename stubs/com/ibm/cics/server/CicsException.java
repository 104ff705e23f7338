/*
 * Stand-in for com.ibm.cics.server.CicsException of the CICS host library (JCICS), written for
 * this project: the base of the checked exceptions the CICS calls raise.
 */
package com.ibm.cics.server;

public class CicsException extends Exception {

    public CicsException(String message) {
        super(message);
    }
}
