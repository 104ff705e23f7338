package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.lang.reflect.Method;

/**
 * Read-only view of a registered function; FunctionInformation adds the setters.
 */
public interface XAPIFunction {

	XAPIExtension getExtensionInformation();

	String getFunctionName();

	/**
	 * @return the user-defined token associated with this function.
	 */
	Object getXAPICToken();

	Method getReflectionMethod();

	/**
	 * Lower bound on the argument count; getMaximumArguments gives the upper bound.
	 */
	int getMandatoryArguments();

	int getMaximumArguments();

	String[] getFunctionAliases();

	String[] getExtensionAliases();

	XAPIArgument[] getArguments();

	XAPIPassSemantics getDefaultPassSemantics();

	boolean isDeprecated();

	XAPIStrictChecking getStrictChecking();

	XAPILocals getLocals();

	/**
	 * @return a boolean to indicate if argument type hints were specified for
	 *         this function.
	 */
	boolean hasTypeHints();

}
