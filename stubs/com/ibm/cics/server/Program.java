/*
 * Stand-in for com.ibm.cics.server.Program of the CICS host library (JCICS), written for this
 * project. CICS LINKs to a program by name; the stand-in calls the Java program registered under
 * that name (register), in the same task, on the commarea: the program reads and writes the
 * caller's byte array in place (null when linked without one).
 */
package com.ibm.cics.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class Program {

    private static final Map<String, Consumer<byte[]>> PROGRAMS = new ConcurrentHashMap<String, Consumer<byte[]>>();

    private String name;
    private boolean syncOnReturn;

    /** Registers (or replaces) the program LINK calls under this name. */
    public static void register(String name, Consumer<byte[]> program) {
        PROGRAMS.put(name, program);
    }

    public void setName(String name) {
        this.name = name;
    }

    /** With sync on return, the linked program's work is committed when it returns. */
    public void setSyncOnReturn(boolean syncOnReturn) {
        this.syncOnReturn = syncOnReturn;
    }

    public void link() throws InvalidRequestException, RolledBackException {
        link(null);
    }

    /**
     * RESP2 1: no program is registered under the name. An abend of the program reaches the
     * caller as the AbendException.
     */
    public void link(byte[] commarea) throws InvalidRequestException, RolledBackException {
        Consumer<byte[]> program = (name == null) ? null : PROGRAMS.get(name);
        if (program == null) {
            throw new InvalidRequestException("Program " + name + " not found", 1);
        }
        program.accept(commarea);
        if (syncOnReturn && Task.getTask() != null) {
            Task.getTask().commit();
        }
    }
}
