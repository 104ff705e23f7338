package com.ibm.phpj.session;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Holds the handler name, the runtime services and the session ID. Subclasses store the data.
 */
public abstract class SessionHandlerBaseImpl implements SessionHandler {

	private final String handlerName;
	private RuntimeServices runtimeServices;
	private String sessionId;

	protected SessionHandlerBaseImpl(String handlerName) {
		this.handlerName = handlerName;
	}

	public void initSessionHandler(RuntimeServices runtimeServices) {
		this.runtimeServices = runtimeServices;
	}

	protected RuntimeServices getRuntimeServices() {
		return this.runtimeServices;
	}

	public String getHandlerName() {
		return this.handlerName;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * Stores the ID without any check. Subclasses check it and send the cookie.
	 */
	public boolean setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return true;
	}

	public void resetSessionHandler() {
		this.sessionId = null;
	}
}
