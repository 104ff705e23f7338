/*
 * Declares a disposable socket endpoint that binds, connects, accepts connections as new
 * TransportSocket objects, registers with an NIO Selector, and moves bytes through offset-based
 * read and write calls that may throw IOException. It can also take a timeout or asynchronous
 * mode, be shut down, and report its local or remote name.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.Disposable;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface TransportSocket extends Disposable {

	public abstract void bind(SocketAddress sockAddress);
	
	public abstract boolean connect(SocketAddress remoteAddress, int errCode);
	
	public abstract SelectionKey register(Selector selector, int ops);
	
	public abstract TransportSocket accept();
	
	public abstract int read(byte[] buffer, int writeOffset, int length) throws IOException;
	
	public abstract int write(byte[] buffer, int readOffset, int length) throws IOException;
	
	public abstract void setTimeout(int timeout);
	
	public abstract void setAsynchronous(boolean sync);

	public abstract String getName();
	
	public abstract boolean shutDown(boolean close, boolean shutDownOption);
	
	public abstract String getSocketName(boolean remoteName);
}
