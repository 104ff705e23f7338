package com.ibm.phpj.session;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * A session save handler: stores and loads the serialized session under its ID.
 */
public interface SessionHandler {

	/**
	 * Called once, when the handler is registered with the session service.
	 */
	void initSessionHandler(RuntimeServices runtimeServices);

	/**
	 * The name that session.save_handler selects this handler by.
	 */
	String getHandlerName();

	String getSessionId();

	boolean setSessionId(String sessionId);

	boolean generateSessionId();

	/**
	 * Clears the session ID and any state kept for the request.
	 */
	void resetSessionHandler();

	boolean startSession();

	void endSession();

	boolean destroySession();

	XAPIString readSession();

	void writeSession(XAPIString session);

	/**
	 * Removes sessions older than the given number of seconds.
	 */
	void gcSessions(int sessionMaxLifeTime);
}
