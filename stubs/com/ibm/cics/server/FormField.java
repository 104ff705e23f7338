/*
 * Stand-in for com.ibm.cics.server.FormField of the CICS host library (JCICS), written for this
 * project: one name/value pair of a request's form data, as a form-field browse returns it.
 */
package com.ibm.cics.server;

public class FormField {

    private final String name;
    private final String value;

    FormField(String name, String value) {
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
