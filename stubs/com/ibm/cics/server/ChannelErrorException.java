/*
 * Stand-in for com.ibm.cics.server.ChannelErrorException of the CICS host library (JCICS), written for this
 * project: the condition raised when a channel name is not valid.
 */
package com.ibm.cics.server;

public class ChannelErrorException extends CicsConditionException {

    public ChannelErrorException(String message, int resp2) {
        super(message, resp2);
    }
}
