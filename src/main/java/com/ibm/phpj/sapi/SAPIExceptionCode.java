package com.ibm.phpj.sapi;

/**
 * Why a SAPIException was thrown.
 */
public enum SAPIExceptionCode {

	/**
	 * The default: a failure in the runtime not covered by another code.
	 */
	RuntimeError,
	/**
	 * The exception wraps an XAPIException.
	 */
	XAPIException,
	/**
	 * The script file to execute was not found.
	 */
	ScriptNotFound,
	/**
	 * The script ended with an uncaught PHP error; the ScriptResults are attached.
	 */
	ErrorRaised,
	/**
	 * The runtime has been disposed.
	 */
	RuntimeDisposed
}
