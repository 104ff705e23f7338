package com.ibm.p8.engine.debug.impl;

import java.util.Objects;

import com.ibm.p8.engine.debug.DebugStackFrame;

/**
 * Stack frames are used to hold information about the location
 * of execution for this thread.
 * Note that the implementation of {@link #equals} and
 * {@link #hashCode} is required as it used with collections, such
 * as sets.
 */

public class P8DebugStackFrame implements DebugStackFrame {

	/**
	 * Method name assigned when code is executing at the top
	 * level of a .php file
	 */
	public static final String DEFAULT_PHP_MAIN_FUNCTION = "Main";

	/**
	 * Filename where execution is occurring
	 */

	private String filename;

	/**
	 * Line number in the file where execution is
	 * occurring
	 */

	private int lineNo;

	/**
	 * Method where execution is occurring
	 */

	private String methodName;

	/**
	 * Depth of markers currently active at the
	 * current location.
	 */

	private int depth;

	/**
	 * Constructor
	 */

	public P8DebugStackFrame(String fileName, int lineNumber, String mName, int theDepth) {
		
		filename = fileName;
		lineNo = lineNumber;
		// A null method name becomes DEFAULT_PHP_MAIN_FUNCTION, so frames built here never report
		// a null method name.
		if (mName != null) methodName = mName;
		else methodName = DEFAULT_PHP_MAIN_FUNCTION;
		depth = theDepth;

	}


	// Interface methods

	public String getFilename() {
		
	    return filename;

	}

	public int getLineNo() {
		
	    return lineNo;

	}

	public String getMethodName() {
		
	    return methodName;
	    
	}

	public int getDepth() {
		
	    return depth;

	}

	// "equals" and "hashCode" are overridden together so that equal frames hash alike

	@Override
	public boolean equals(Object o) {
		
		if (o == null)
	    	return false;

	    if (!(o instanceof P8DebugStackFrame))
	    	return false;

	    P8DebugStackFrame aSf = (P8DebugStackFrame)o;

	    // These four fields must stay the same set passed to Objects.hash in hashCode. Otherwise
	    // equal frames could hash differently in sets.
	    boolean equals = (depth == aSf.depth);

	    if (equals)
	    	equals = equals && (lineNo == aSf.lineNo);

    	if (equals)
    		equals = equals && (filename == null? aSf.filename == null :  filename.equals(aSf.filename));

    	if (equals)
        	equals = equals && (methodName == null? aSf.methodName == null :  methodName.equals(aSf.methodName));

    	return equals;

	}

	@Override
	public int hashCode() {
		// Objects.hash accepts the null fields that equals also allows.
		return Objects.hash(filename, lineNo, methodName, depth);
	}


};
