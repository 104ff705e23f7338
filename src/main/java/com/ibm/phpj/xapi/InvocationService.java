package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

public interface InvocationService {

	/**
	 * Determines if a function with this name exists.
	 */
	public boolean isFunctionDefined(String name);
	
	/**
	 * Determines if a function with this name exists.
	 */
	public boolean isFunctionDefined(XAPIString name);
	
	/**
	 * Returns the list of defined functions.
	 * @return
	 */
	public String[] getFunctions();
	
	/**
	 * Returns whether the current scope is the global scope.
	 * @return global_scope
	 */
	public boolean isGlobalScope();
	
	/**
	 * Returns the name of the active function. If a function is specified
	 * and can be found then the active function is specified. Otherwise,
	 * the zero-length string (global scope) is specified.
	 * @return active_function
	 */
	public String getActiveFunction();
	
	/**
	 * Gets the current line number in the current file.
	 */
	public int getCurrentLineNumber();
	
	/**
	 * Gets the current file name.
	 */
	public String getCurrentFileName();
	
	/*
	 * Evaluates the function name string in the current scope and returns
	 * the results.
	 */
	public InvocableResults isInvocable(String name);
	
	/**
	 * Evaluates the function name string in the current scope and returns
	 * the results.
	 */
	public InvocableResults isInvocable(XAPIString name);

	
	/**
	 * Evaluates the function name string in the current scope and returns
	 * the results.
	 */
	public InvocableResults isInvocable(byte [] name);
	
	/**
	 * Convert from a PHP callable array into a java invocable object.
	 * @param callable
	 * @return InvocableResults
	 */
	public InvocableResults isInvocable(XAPIArray callable);
	
	/**
	 * Create a runtime context.
	 * @param params
	 * @param pass
	 * @return RuntimeContext
	 */
	public RuntimeContext createRuntimeContext(Object [] params, XAPIPassSemantics [] pass);
	
	/**
	 * Invokes a function. The return value is inserted into
	 * the runtime context.
	 */
	public void invokeFunction(String name, RuntimeContext frame);
	
	/**
	 * Evaluates the script in a new child execution scope.
	 */
	public Object evaluateScript(String script);
	
	/**
	 * Evaluates a script with arguments.
	 */
	public ScriptResults evaluateScriptResults(String script);
	
	/**
	 * Evaluates the script in a new child execution scope.
	 */
	public Object evaluateScript(String script, String fileName);
	
	/**
	 * Evaluates a script with arguments.
	 */
	public ScriptResults evaluateScriptResults(String script, String fileName);
	
	/**
	 * Parses the arguments passed to the built-in function according to the
	 * pattern.
	 * 
	 * @param frame
	 * @param index
	 * @param pattern
	 * @param isInternal
	 * @return Object[]
	 */
	public Object [] parseArguments(RuntimeContext frame, int index, String pattern, boolean isInternal);
	
	
	/**
	 * Parses the arguments passed to the built-in function according to the
	 * pattern.
	 * 
	 * @param frame
	 * @param index
	 * @param pattern
	 * @param isInternal
	 * @return Object[]
	 */
	public Object [] parseArguments2(RuntimeContext frame, int index, String pattern, boolean isInternal);
	
	/**
	 * Parses the arguments passed to the built-in function according to the
	 * pattern.
	 * 
	 * @param context
	 * @param currentIndex
	 * @param pattern
	 * @param classes
	 * @param ignoreCount
	 * @return Object[]
	 */
	public Object [] parseArguments2(RuntimeContext context, int currentIndex, String pattern, XAPIClass [] classes, boolean ignoreCount);
	
	/**
	 * Parses the arguments passed to the built-in function according to the pattern. The first argument is discarded
	 * @param context
	 * @param xapiObject
	 * @param declaringClass
	 * @param currentIndex
	 * @param pattern
	 * @param classes
	 * @param ignoreCount
	 * @return
	 */
	public Object[] parseMethodArguments(RuntimeContext context, XAPIObject xapiObject, XAPIClass declaringClass, int currentIndex, String pattern, XAPIClass [] classes,
			boolean ignoreCount);
	
	
	/**
	 * Parses the arguments passed to the built-in function according to the
	 * pattern. This implementation handles the following extended patterns:
	 * 
	 * e - the value may be a scalar or null
	 * l - the value may be a scalar or array
	 * L - the value may be a scalar or array(list)
	 * a - the value may be a scalar or array(map)
	 * A - the value may be a scalar, array(map), or null
	 * h - the value may be a scalar, array(list), or null
	 * H - the value may be a scalar, array(list), array(map), or null
	 * 
	 * @param frame
	 * @param index
	 * @param pattern
	 * @param isInternal
	 * @return Object[]
	 */
	public Object [] parseArgumentsExtended(RuntimeContext frame, int index, String pattern, boolean isInternal);

	/**
	 * Checks the invocation with the pattern.
	 * @param frame
	 * @param pattern
	 * @param isInternal
	 * @return boolean
	 */
	public boolean checkArgumentCount(RuntimeContext frame, String pattern, boolean isInternal);
	
	/**
	 * Throws an error with the specified message.
	 * @param exc
	 * @param message
	 * @param code
	 */
	public void throwException(String exc, String message, int code);
	
	/**
	 * Gets an array of php tokens.
	 * @param context
	 * @param phptag
	 * @return XAPIArray
	 */
	public XAPIArray getTokens(RuntimeContext context, byte [] phptag);
	
	/**
	 * Gets the token name.
	 * @param type
	 * @return
	 */
	public String getTokenName(int type);
	
	/**
	 * Invokes the named function with the arguments and pass semantics.
	 * @param name
	 * @param ps
	 * @param args
	 */
	public Object invokeFunction(XAPIString name, XAPIPassSemantics [] ps, Object [] args);
	
	/**
	 * Invokes the named void function with the arguments and pass semantics.
	 * @param name
	 * @param ps
	 * @param args
	 */
	public void invokeVoidFunction(XAPIString name, XAPIPassSemantics [] ps, Object [] args);

	/**
	 * Invokes the named function without arguments.
	 * @param name
	 */
	public Object invokeFunction(XAPIString name);
	
	/**
	 * Invokes the named function.
	 * @param name
	 * @param args
	 */
	public Object invokeFunction(XAPIString name, Object... args);
	
	/**
	 * Invokes the named void function.
	 * @param name
	 */
	public void invokeVoidFunction(XAPIString name);
	
	/**
	 * Invokes the named void function.
	 * @param name
	 * @param args
	 */
	public void invokeVoidFunction(XAPIString name, Object... args);
}
