/*
 * Stand-in for com.ibm.cics.server.HttpHeader of the CICS host library (JCICS), written for this
 * project: one header of a request, as a header browse returns it.
 */
package com.ibm.cics.server;

public class HttpHeader {

    private final String name;
    private final String value;

    HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
