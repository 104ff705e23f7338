package com.ibm.p8.engine.debug;

/**
 * A position of execution as the debugger reports it: the file, the line, the function
 * and the depth of the frame.
 */
public interface DebugStackFrame {

	String getFilename();

	int getLineNo();

	String getMethodName();

	int getDepth();
}
