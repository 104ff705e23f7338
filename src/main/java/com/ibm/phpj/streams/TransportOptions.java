package com.ibm.phpj.streams;

/**
 * How a transport stream is opened: as a client that connects, or as a server that binds.
 * Setters return this, so calls can be chained.
 */
public class TransportOptions {

	private boolean client;
	private boolean server;
	private boolean connect;
	private boolean bind;
	/**
	 * Whether a server socket is to listen once bound (STREAM_SERVER_LISTEN).
	 */
	private boolean listen;
	private boolean asynchronous;

	public boolean getClient() {
		return this.client;
	}

	public TransportOptions setClient(boolean client) {
		this.client = client;
		return this;
	}

	public boolean getServer() {
		return this.server;
	}

	public TransportOptions setServer(boolean server) {
		this.server = server;
		return this;
	}

	public boolean getConnect() {
		return this.connect;
	}

	public TransportOptions setConnect(boolean connect) {
		this.connect = connect;
		return this;
	}

	public boolean getBind() {
		return this.bind;
	}

	public TransportOptions setBind(boolean bind) {
		this.bind = bind;
		return this;
	}

	public TransportOptions setListen(boolean listen) {
		this.listen = listen;
		return this;
	}

	public boolean getAsynchronous() {
		return this.asynchronous;
	}

	public TransportOptions setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
		return this;
	}
}
