package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Options for allowing/disallowing methods or functions from executing should be given
 * at creation time.
 *
 */
public interface InvocableResults {

	/**
	 * Returns whether the function is invocable within the current scope
	 */
	public boolean isInvocable(boolean checkVisibility);
	
	/**
	 * Returns whether the function is invocable within the current scope. The flags
	 * specify whether the function is checked for visibility and whether the function is
	 * to be treated as a static/instance function.
	 */
	public boolean isInvocable(boolean checkVisibility, boolean nonStatic, boolean ignoreIfSame);
	
	/**
	 * Returns whether the function is invocable within the current scope. The flags
	 * specify whether the function is checked for visibility and whether the function is
	 * to be treated as a static function. The code returns the resaon for the failure if
	 * one occurs
	 */
	public XAPICallbackStatusCode isInvocableStatusCode(boolean checkVisibility, boolean nonStatic);
	
	/**
	 * Returns the name of the function/method
	 */
	public String getCallableName();
	/**
	 * Returns the instance value associated with this callable or null.
	 */
	public XAPIObject getInstance();
	
	/**
	 * Returns whether this callable is a static method call.
	 */
	public boolean isStaticMethodCall();
	
	/**
	 * Returns the name of the function/method
	 */
	public byte [] getCallableNameBytes();
	
	/**
	 * Invokes a function/method with the given runtime context
	 */
	public void invoke(RuntimeContext context);
	
	/**
	 * Invokes a function/method with a list of variable arguments
	 * and pass semantics.
	 */
	public Object invoke(XAPIPassSemantics [] ps, Object [] args);
	
	/**
	 * Invokes a function/method without any arguments
	 */
	public Object invoke();
	
	/**
	 * Invokes a function/method with a list of variable arguments
	 */
	public Object invoke(Object... args);
	
	/**
	 * Invokes a function/method with a list of variable arguments
	 * and pass semantics. Return value is ignored.
	 */
	public void invokeVoid(XAPIPassSemantics [] ps, Object[] args);
	
	/**
	 * Invokes a function/method with a list of variable arguments.
	 * Return value is ignored.
	 */
	public void invokeVoid(Object... args);
	
	/**
	 * Invokes a function/method without any arguments. Return value is ignored.
	 */
	public void invokeVoid();
}
