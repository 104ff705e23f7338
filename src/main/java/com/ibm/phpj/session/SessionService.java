package com.ibm.phpj.session;

import com.ibm.phpj.xapi.LifeCycleListener;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * Session service: starts, reads, writes and ends the session of a request through the selected
 * save handler, and keeps $_SESSION.
 */
public interface SessionService extends LifeCycleListener {

	/**
	 * Takes the configuration and follows the session.save_handler property.
	 */
	void initSessionService(SessionConfiguration configuration);

	SessionConfiguration getSessionConfiguration();

	SessionStatus getStatus();

	/**
	 * Starts the session when session.auto_start is set.
	 */
	void autoStartSession();

	boolean startSession();

	void endSession();

	boolean destroySession();

	boolean clearSession();

	XAPIString serializeSession();

	/**
	 * Merges the variables of a serialized session into $_SESSION.
	 */
	void deserializeSession(XAPIString session);

	String getSessionId();

	void setSessionId(String sessionId);

	boolean generateSessionId(boolean deleteExisting);

	boolean isVariableRegistered(String variableName);

	boolean registerVariable(String variableName);

	void unregisterVariable(String variableName);

	/**
	 * The handler in use for this request, or null.
	 */
	SessionHandler getSaveHandler();

	boolean setHandler(String handlerName);

	boolean setUserHandler(UserFunctions userFunctions);

	SessionHandler getHandler(String handlerName);

	/**
	 * The names of the registered handlers.
	 */
	String[] getHandlers();
}
