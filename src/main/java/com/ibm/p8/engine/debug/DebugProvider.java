/*
 * Defines the operations the DBGp command interpreter calls on the running engine. These cover
 * breakpoints, stepping and run control, stack inspection, variable contexts, reading and writing
 * properties, and evaluating expressions.
 */
package com.ibm.p8.engine.debug;

import com.ibm.phpj.reflection.XAPIDebugProperty;

import java.util.Properties;

public interface DebugProvider {

	int getSupportedBreakpointTypes();

	/**
	 * The interpreter treats a negative returned id as failure and a non-negative one as the new
	 * breakpoint's id.
	 */
	int addLineBreakpoint(String fileName, int lineNumber, long hitValue, DebugHitCondition hitCondition, String expression);

	boolean removeBreakpoint(int id);

	boolean isSuspended();

	DebugStepModes getStepMode();

	void stepInto();

	void stepOver();

	void stepReturn();

	void run();

	void stop();

	void suspend();

	int getStackDepth();

	DebugStackFrame[] getStackFrames();

	Properties getAvailableContexts();

	XAPIDebugProperty[] getContext(String contextId, int depth) throws InvalidDepthException, InvalidContextException;

	XAPIDebugProperty getProperty(String contextId, int depth, String fullPropertyName) throws InvalidDepthException, InvalidContextException, UnknownPropertyException;

	void setProperty(String contextId, int depth,  String fullPropertyName, String newValue, byte[] newValueBytes) throws InvalidDepthException, InvalidContextException, UnknownPropertyException, InvalidNewValueException;

	XAPIDebugProperty evaluate(String expression);

	String getLanguageName();

	String getLanguageVersion();

	boolean supportThreads();

	void detach();
}
