package com.ibm.p8.engine.xapi.session.impl;

import com.ibm.phpj.session.SessionHandlerBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.HashMap;

/**
 * A pure memory implementation of session handler
 */
public final class MemorySessionHandler extends SessionHandlerBaseImpl {

	/**
	 * This map is static, so it is shared by all instances in the class loader. Every access
	 * synchronizes on it. Entries are removed only by destroySession, since gcSessions does
	 * nothing.
	 */
	private static HashMap<String, XAPIString> 	sessions = new HashMap<String, XAPIString>();
	
	public static final String MEMORY_SESSION_HANDLER 	= "memory";

	
	public MemorySessionHandler() {
		super(MEMORY_SESSION_HANDLER);
	}
	
	@Override
	public boolean setSessionId(String sessionId) {
		RuntimeServices rt = getRuntimeServices();		

		// Do not change the session id if it's the same than previous.
		// This is useful e.g for session commit/start session sequence.
		String currentSessionId = getSessionId();
		if ((currentSessionId != null) && sessionId.equals(currentSessionId)) {
			return true;
		}
		
		// Check if header have already been sent
		boolean isHeadersSent = SessionHandlerUtils.getHeadersSent(rt);
		if (isHeadersSent) {
			rt.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
						"Session.CannotGenerateSessionHeadersSent", null);
			return false;
		}

		// There is no file-name check, because the ID is used only as a map key.
		super.setSessionId(sessionId);

		assert(sessionId != null);
		
		// Set current session as cookie data
		SessionHandlerUtils.setCookieSessionId(rt, sessionId);
		
		return true;
	}

	@Override
	public boolean generateSessionId()
	{
		String generatedID = SessionHandlerUtils.createSessionId();
						
		assert(generatedID != null);
				
		return setSessionId(generatedID);
	}	

	@Override
	public boolean startSession()
	{
		synchronized(sessions) {
			
			// Check if we have already a session_id set for this request
			String currentSessionId = getSessionId();
			if (currentSessionId != null) {
				return true;
			}
			
			RuntimeServices rt = getRuntimeServices();		

			// Get the session ID from the header cookies
			currentSessionId = SessionHandlerUtils.getCookieSessionId(rt);
			if (currentSessionId != null) {
				// A cookie ID is reused only if this map holds it. Otherwise a new ID is
				// generated.
				if (sessions.containsKey(currentSessionId)) {
					super.setSessionId(currentSessionId);
					return true;
				}
			}
						
			// No session found, so force generation of a new one.
			String generatedID = SessionHandlerUtils.createSessionId();
			
			assert(generatedID != null);
				
			setSessionId(generatedID);
			return true;
		}
	}

	/**
	 * No per-request resources are held, so there is nothing to release.
	 */
	@Override
	public void endSession()
	{
	}

	@Override
	public boolean destroySession()
	{
		String currentSessionId = getSessionId();
		synchronized(sessions) {
			if (currentSessionId != null) {
				// This clears the handler's ID, so removal uses the value captured before the
				// lock.
				resetSessionHandler();
				sessions.remove(currentSessionId);
			}
			return true;
		}
	}

	@Override
	public XAPIString readSession()
	{
		RuntimeServices rt = getRuntimeServices();
		String currentSessionId = getSessionId();

		synchronized(sessions) {
			// The stored XAPIString object itself is returned, as given to writeSession.
			XAPIString sess = sessions.get(currentSessionId);
			if (sess == null) {
				// Return default session
				sess = SessionHandlerUtils.createDefaultSession(rt);
			}
			  
			return sess;
		}
	}

	@Override
	public void writeSession(XAPIString session)
	{
		String currentSessionId = getSessionId();
			
		synchronized(sessions) {
			// Data written without a session ID is dropped.
			if (currentSessionId != null) {
				sessions.put(currentSessionId, session);
			}
		}
	}
	
	@Override
	public void gcSessions(int sessionMaxLifeTime) {
		// do nothing here. not supported for Memory handler.
	}
}
