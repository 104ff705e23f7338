/*
 * Stand-in for com.ibm.cics.server.HttpResponse of the CICS host library (JCICS), written for
 * this project: writes headers of the current task's web response.
 */
package com.ibm.cics.server;

public class HttpResponse {

    /** RESP2 1: no task on this thread. */
    public void writeHeader(String name, String value) throws InvalidRequestException {
        Task task = Task.getTask();
        if (task == null) {
            throw new InvalidRequestException("No task to write header " + name + " for", 1);
        }
        task.getResponseHeaders().add(new String[] {name, value});
    }
}
