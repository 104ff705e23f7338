package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A TransportStream manages a transport layer and provides access
 * to the XAPI socket functions.
 *
 */

public class TransportStreamBaseImpl extends StreamBaseImpl implements TransportStream {
    
/**
 * Zero until setTimeout is called. No range check is made here, so a negative value is stored as
 * given.
 */
private int timeout;
    
    /**
     * Null until setTransportOptions is called. The getter returns this same instance, so a
     * caller's changes to it show here.
     */
    private TransportOptions options;
    
    private String peerName;
    
    /**
     * Null until setAddress is called. It is not derived from the local or peer name.
     */
    private InetSocketAddress address;
    
    private String localName;
    
    /**
     * Starts false, so a stream counts as synchronous unless setAsynchronous(true) is called.
     */
    private boolean asynchronous = false;

	/**
	 * Retrieves the Inet address for this transport stream
	 * @return int_address
	 */
	public InetSocketAddress getAddress() {
		return address;
	}
	
	/**
	 * Sets the InetSocketAddress for this transport stream.
	 * @param address
	 */
	public void setAddress(InetSocketAddress address) {
		this.address = address;
	}
	
	/**
	 * Gets the local name for the transport.
	 * @return local_name
	 */
	public String getLocalName() {
		return localName;
	}
	
	/**
	 * Sets the local name for the transport.
	 * @param name
	 */
	public void setLocalName(String name) {
		localName = name;
	}
	
	/**
	 * Gets the peer name for the transport.
	 * @return peer_name
	 */
	public String getPeerName() {
		return peerName;
	}
	
	/**
	 * Sets the peer name for the transport
	 * @param name
	 */
	public void setPeerName(String name) {
		peerName = name;
	}
	
	/**
	 * Gets the transport timeout value for this TransportStream.
	 * @return int_timeout
	 */
	public int getTimeout() {
		return  timeout;
	}
	
	/**
	 * Sets the transport timeout value for this TransportStream.
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Gets the TransportOptions for this TransportStream.
	 * @return TransportOptions
	 */
	public TransportOptions getTransportOptions() {
		return options;
	}
	
	/**
	 * Set the transport options for this TransportStream.
	 * @param options
	 */
	public void setTransportOptions(TransportOptions options) {
		this.options = options;
	}
	
	/**
	 * Listen at the transport stream, with backlog data.
	 * @param backlog
	 */
	public void listen(int backlog) {
		// The base type has no socket of its own. listen, accept, bind, connect and register all
		// raise XAPIException with NotImplemented, so a transport must override each one it
		// supports.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Accept a transport stream
	 * @param timeout
	 * @return resource
	 */
	public Resource accept(int timeout) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Binds the transport stream.
	 * @param name
	 */
	public void bind(String name) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Connects the transport stream.
	 * @param name
	 * @param asynchronous
	 * @param timeout
	 * @return boolean_connected
	 */
	public boolean connect(String name, boolean asynchronous, int timeout) {
		// The asynchronous and timeout arguments here are separate from the stored fields, and
		// this base neither reads nor updates those fields.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Register the transport stream with a Selector.
	 * @param selector
	 * @param ops
	 */
	public SelectionKey register(Selector selector, int ops) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Sets the asynchronous flag for the transport.
	 * @param enable
	 */
	public void setAsynchronous(boolean enable) {
		asynchronous = enable;
	}
	
	/**
	 * Gets the asynchronous value.
	 * @return asynchronous flag.
	 */
	public boolean getAsynchronous() {
		return asynchronous;
	}
	
	/**
	 * Shutdown the Transport stream as the level specified.
	 * @param shutRead
	 * @param shutWrite
	 * @return boolean_shutdown
	 */
	public boolean shutDown(boolean shutRead, boolean shutWrite) {
		return false;
	}
	
	/**
	 * Get the socket name from the local or remote address.
	 * @param peer
	 * @return contents
	 */
	public String getSocketName(boolean peer) {
		return "";
	}
	
}
