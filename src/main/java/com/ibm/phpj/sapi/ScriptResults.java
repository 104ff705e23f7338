package com.ibm.phpj.sapi;

/**
 * What running a script gave: the value it returned (as a Java value), whether it failed to
 * compile, and the file and line it started at.
 */
public class ScriptResults {

	private final String fileName;

	private final int lineNumber;

	private final Object returnValue;

	private final boolean compileError;

	/**
	 * For results that have no source location: the file name is null and the line 0.
	 */
	public ScriptResults(Object returnValue, boolean compileError) {
		this(null, 0, returnValue, compileError);
	}

	public ScriptResults(String fileName, int lineNumber, Object returnValue, boolean compileError) {
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.returnValue = returnValue;
		this.compileError = compileError;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public boolean getCompileError() {
		return compileError;
	}
}
