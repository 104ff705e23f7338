package com.ibm.phpj.xapi.types;

/**
 * A value computed when it is first read rather than when it is set.
 */
public interface XAPIValueCallback
{
	/**
	 * Returns the value of the named variable.
	 * @param variableName name of the variable being read
	 * @return the value
	 */
	Object resolveValue(String variableName);
}
