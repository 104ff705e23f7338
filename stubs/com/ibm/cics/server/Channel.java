/*
 * Stand-in for com.ibm.cics.server.Channel of the CICS host library (JCICS), written for this
 * project: a named set of containers, kept in memory in the order they were created.
 */
package com.ibm.cics.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Channel {

    /** Longest container name CICS accepts. */
    private static final int NAME_LENGTH = 16;

    private final String name;
    private final Map<String, Container> containers = new LinkedHashMap<String, Container>();

    public Channel(String name) {
        this.name = name;
    }

    /**
     * @return the container, or null when the channel holds none of that name
     */
    public Container getContainer(String containerName) throws ContainerErrorException {
        return containers.get(checkName(containerName));
    }

    /**
     * Creates an empty container; a container of that name already there is returned as it is.
     */
    public Container createContainer(String containerName) throws ContainerErrorException {
        Container container = containers.get(checkName(containerName));
        if (container == null) {
            container = new Container(this, containerName);
            containers.put(containerName, container);
        }
        return container;
    }

    public void deleteContainer(String containerName) throws ContainerErrorException {
        if (containers.remove(checkName(containerName)) == null) {
            throw new ContainerErrorException("No container " + containerName + " in channel " + name, 10);
        }
    }

    /** RESP2 1: the name is empty or longer than 16 characters. */
    private static String checkName(String containerName) throws ContainerErrorException {
        if (containerName == null || containerName.length() == 0 || containerName.length() > NAME_LENGTH) {
            throw new ContainerErrorException("Container name not valid: " + containerName, 1);
        }
        return containerName;
    }
}
