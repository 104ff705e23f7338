package com.ibm.phpj.xapi;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * An interface for retrieving results for user code to implement for checked callable methods.
 * Implemented in the XAPI to create an invocation container retrieve information from it. Unchecked
 * calls are supplied as Zend IR Frames.
 */
public interface InvocableResults
{
	/**
	 * Checks if the method is invocable
	 * @param minVisibility had access checking been already done
	 * @return whether or not the method is invocable
	 */
	public boolean isInvocable(boolean minVisibility);

	/**
	 * Checks if the method is invocable and reports the reason when it is not
	 * @param minVisibility
	 * @param isStatic
	 * @return XAPICallbackStatusCode status of the checks that were done
	 */
	public XAPICallbackStatusCode isInvocableStatusCode(boolean minVisibility, boolean isStatic);

	/**
	 * Gets the name of the method to be called on the target class
	 */
	public String getCallableName();

	/**
	 * Get the target instance or provides the class name for a static call would be what's required
	 * @return the XAPIObject instance or if it was a static call, a XAPIObject representing the
	 * class name and no object data
	 */
	public XAPIObject getInstance();

	/**
	 * Does the callable represent a static method call
	 */
	public boolean isStaticMethodCall();

	/**
	 * When the specified method is not invocable, attempt to produce a string that represents
	 * the call that was attempted. Used for the "Can't find X->Y" style error messages
	 * @return byte[] representing the method
	 */
	public byte[] getCallableNameBytes();

	/**
	 * Called from XAPI to actually carry out the method call in the target class.
	 * Implementations must verify that the method is invocable and perform invocation.
	 * @param request 
	 */
	public void invoke(RuntimeContext request);
}
