package com.ibm.p8.engine.debug.dbgp;

/**
 * The debug properties the DBGp protocol reads, by name, from the p8.debug value
 * (for example "host=127.0.0.1,port=9000").
 */
public enum DBGpProtocolProperties {
	/** The language named in the init packet. */
	language,
	/** The application id named in the init packet. */
	applId,
	/** The host the debug client listens on. */
	host,
	/** The port the debug client listens on. */
	port
}
