package com.ibm.p8.engine.debug;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * The link between the debug provider and a debug client. The provider calls it when a
 * script starts, when the script is suspended and when it ends.
 */
public interface DebugWireProtocol {

	void init(DebugProvider provider, Logger logger);

	/**
	 * Connects to the client named in the properties and hands it control until it lets the
	 * script run. If no client can be reached the script runs on undebugged.
	 */
	void initiateDebugSession(String script, Properties debugProperties);

	boolean isDebugSessionEstablished();

	/**
	 * Tells the client the script is suspended and serves its commands until one lets the
	 * script go on.
	 */
	void scriptSuspended();

	/**
	 * Ends the session and closes the link; does nothing if there is no session.
	 */
	void endDebugSession();
}
