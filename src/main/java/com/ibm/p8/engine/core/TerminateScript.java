package com.ibm.p8.engine.core;

import com.ibm.phpj.xapi.XAPIInternalException;

/**
 * This extends Error rather than Exception, so catch (Exception) blocks do not stop it while the
 * script unwinds.
 */
public class TerminateScript
extends Error
implements XAPIInternalException {
	
	public static final int EXITCODE_OK = 0;
	
	public enum Reasons{
		ErrorHandler,
		Debugger,
		Script
	}
	
	private static final long serialVersionUID = -3532011990595017477L;
	
	/**
	 * Contains information on what caused the script to terminate in the first place.
	 */
	private Reasons reason;
	
	/**
	 * The PHP error type; only set when the script was terminated by the error handler.
	 */
	private int phpErrorType;
	
	/**
	 * Exit code that we want to return.
	 */
	private long exitCode = EXITCODE_OK;

	/**
	 * A bag of useful objects that we will return to the caller.
	 */
	private EngineScriptResults engineScriptResults = null;
	
	public TerminateScript (Reasons theReason, final String detailMessage) {
		super(detailMessage);
		reason = theReason;
	}

	/**
	 * The constructors that take only a Reasons leave phpErrorType at 0.
	 */
	public TerminateScript(int errorType) {
		reason = Reasons.ErrorHandler;
		phpErrorType = errorType;
	}

	public TerminateScript(int errorType, final String detailMessage) {
		super(detailMessage);
		reason = Reasons.ErrorHandler;
		phpErrorType = errorType;
	}
	
	
	public TerminateScript(Reasons theReason) {
		reason = theReason;
	}
	
	/**
	 * This is EXITCODE_OK unless setExitCode was called.
	 */
	public long getExitCode() {
		return exitCode;
	}

	public void setExitCode(long exitCode) {
		this.exitCode = exitCode;
	}
	
	public Reasons getReason() {
		return reason;
	}

	public int getPhpErrorType() {
		return phpErrorType;
	}

	public EngineScriptResults getEngineScriptResults() {
		return engineScriptResults;
	}

	public void setEngineScriptResults(EngineScriptResults engineScriptResults) {
		this.engineScriptResults = engineScriptResults;
	}
	

}
