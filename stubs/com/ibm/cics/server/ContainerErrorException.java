/*
 * Stand-in for com.ibm.cics.server.ContainerErrorException of the CICS host library (JCICS), written for this
 * project: the condition raised when a container is absent or its name is not valid.
 */
package com.ibm.cics.server;

public class ContainerErrorException extends CicsConditionException {

    public ContainerErrorException(String message, int resp2) {
        super(message, resp2);
    }
}
