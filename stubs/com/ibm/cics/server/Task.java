/*
 * Stand-in for com.ibm.cics.server.Task of the CICS host library (JCICS), written for this
 * project. A task is what the host runs one request in: its channel, its web request (null when
 * the task was not started for one), the response headers written for it, and the syncpoints
 * taken (the stand-in holds no recoverable resources, so a rollback or commit is only recorded).
 * The host makes a task current on its thread with setTask.
 */
package com.ibm.cics.server;

import java.util.ArrayList;
import java.util.List;

public class Task {

    private static final ThreadLocal<Task> CURRENT = new ThreadLocal<Task>();

    private final Channel channel;
    private final HttpRequest httpRequest;
    private final List<String[]> responseHeaders = new ArrayList<String[]>();
    private final List<String> syncpoints = new ArrayList<String>();

    public Task(Channel channel, HttpRequest httpRequest) {
        this.channel = channel;
        this.httpRequest = httpRequest;
    }

    /**
     * @return the task current on this thread, or null outside a task
     */
    public static Task getTask() {
        return CURRENT.get();
    }

    /** Makes the task current on this thread (null ends it). */
    public static void setTask(Task task) {
        CURRENT.set(task);
    }

    public Channel getCurrentChannel() {
        return channel;
    }

    HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void rollback() throws InvalidRequestException {
        syncpoints.add("ROLLBACK");
    }

    public void commit() throws InvalidRequestException, RolledBackException {
        syncpoints.add("COMMIT");
    }

    /**
     * Abends the task: the AbendException unwinds it to the host.
     */
    public void abend(String abcode) {
        throw new AbendException(abcode);
    }

    /** @return the syncpoints taken, in order: "ROLLBACK" or "COMMIT" */
    public List<String> getSyncpoints() {
        return syncpoints;
    }

    /** @return the headers written for the web response, each {name, value}, in order */
    public List<String[]> getResponseHeaders() {
        return responseHeaders;
    }
}
