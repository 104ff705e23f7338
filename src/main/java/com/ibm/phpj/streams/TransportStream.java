package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A TransportStream manages a transport layer and provides access
 * to the XAPI socket functions.
 *
 */

public interface TransportStream extends Stream {

	/**
	 * Retrieves the Inet address for this transport stream
	 * @return int_address
	 */
	InetSocketAddress getAddress();
	
	/**
	 * Sets the InetSocketAddress for this transport stream.
	 * @param address
	 */
	void setAddress(InetSocketAddress address);
	
	/**
	 * Gets the TransportOptions for this TransportStream.
	 * @return TransportOptions
	 */
	TransportOptions getTransportOptions();
	
	/**
	 * Set the transport options for this TransportStream.
	 * @param options
	 */
	void setTransportOptions(TransportOptions options);
	
	/**
	 * Gets the transport timeout value for this TransportStream.
	 * @return int_timeout
	 */
	int getTimeout();
	
	/**
	 * Sets the transport timeout value for this TransportStream.
	 * @param timeout
	 */
	void setTimeout(int timeout);
	
	/**
	 * Gets the local name for the transport.
	 * @return local_name
	 */
	String getLocalName();
	
	/**
	 * Sets the local name for the transport.
	 * @param localName
	 */
	void setLocalName(String localName);
	
	/**
	 * Gets the peer name for the transport.
	 * @return peer_name
	 */
	String getPeerName();
	
	/**
	 * Sets the peer name for the transport.
	 * @param peerName
	 */
	void setPeerName(String peerName);
	
	/**
	 * Connects the transport stream.
	 * @param stream
	 * @param asynchronous
	 * @param timeout
	 * @return boolean_connected
	 */
	boolean connect(String stream, boolean asynchronous, int timeout);
	
	/**
	 * Binds the transport stream.
	 * @param addr
	 */
	void bind(String addr);
	
	/**
	 * Register the transport stream with a Selector.
	 * @param selector
	 * @param ops
	 */
	SelectionKey register(Selector selector, int ops);
	
	/**
	 * Listen at the transport stream, with backlog data.
	 * @param backlog
	 */
	void listen(int backlog);
	
	/**
	 * Accept a transport stream
	 * @param timeout
	 * @return resource
	 */
	Resource accept(int timeout);
	
	/**
	 * Sets the asynchronous flag for the transport.
	 * @param enabled
	 */
	void setAsynchronous(boolean enabled);
	
	/**
	 * Gets the asynchronous value.
	 * @return asynchronous flag.
	 */
	boolean getAsynchronous();
	
	/**
	 * Shutdown the Transport stream as the level specified.
	 * @param shutRead
	 * @param shutWrite
	 * @return boolean_shutdown
	 */
	boolean shutDown(boolean shutRead, boolean shutWrite);
	
	/**
	 * Get the socket name from the local or remote address.
	 * @param remote
	 * @return contents
	 */
	String getSocketName(boolean remote);
}
