package com.ibm.phpj.session;

/**
 * The state of the session of the current request.
 */
public enum SessionStatus {
	/** No session is active; one may be started. */
	None,
	/** A session has been started and not yet ended or destroyed. */
	Started,
	/** No save handler was found for the request, so sessions cannot start. */
	Disabled
}
