/*
 * Stand-in for com.ibm.cics.server.Container of the CICS host library (JCICS), written for this
 * project: a named byte buffer in a channel. Text is put in the platform's default charset.
 */
package com.ibm.cics.server;

public class Container {

    private final Channel channel;
    private final String name;
    private byte[] data = new byte[0];
    private boolean deleted;

    Container(Channel channel, String name) {
        this.channel = channel;
        this.name = name;
    }

    /**
     * @return a copy of the data; RESP2 10 once the container is deleted
     */
    public byte[] get() throws ContainerErrorException {
        checkNotDeleted();
        return data.clone();
    }

    public void put(String text) throws ContainerErrorException {
        put(text.getBytes());
    }

    public void put(byte[] bytes) throws ContainerErrorException {
        checkNotDeleted();
        data = bytes.clone();
    }

    public void delete() throws ContainerErrorException {
        checkNotDeleted();
        channel.deleteContainer(name);
        deleted = true;
    }

    private void checkNotDeleted() throws ContainerErrorException {
        if (deleted) {
            throw new ContainerErrorException("Container " + name + " was deleted", 10);
        }
    }
}
