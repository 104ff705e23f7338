/*
 * Stand-in for com.ibm.cics.server.AbendException of the CICS host library (JCICS), written for
 * this project: unchecked, it unwinds a task that abends (Task.abend) up to the host, which then
 * runs the error handling; a LINK caller sees it when the linked program abends.
 */
package com.ibm.cics.server;

public class AbendException extends RuntimeException {

    private final String abendCode;

    public AbendException(String abendCode) {
        super("Task abended with code " + abendCode);
        this.abendCode = abendCode;
    }

    public String getAbendCode() {
        return abendCode;
    }
}
