/*
 * Checks that a reflected Java method has the one shape accepted as a standard function: public,
 * static, and taking exactly (RuntimeContextStack, int). createInvocableMethod runs the check
 * first. On failure it logs message 3003 at SEVERE when that level is enabled, then throws
 * FatalError, so an InvocableMethod is only built from a method that passes.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.logging.SAPILevel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class InvocableMethodFactory {
	private InvocableMethodFactory() {};

	/**
	 * List of class types for the parameters of the expected method signature
	 */
	private static final Class<?>[] FUNCTION_PARAMETER_LIST = { RuntimeContextStack.class, int.class };

	public static boolean checkMethodIsValid(Method method, Object instance) {
		boolean isValid = true;
		Class<?>[] actualParameterList = method.getParameterTypes();
	    // A count mismatch alone decides the result; types and modifiers are examined only when
	    // the counts match.
	    if (actualParameterList.length != FUNCTION_PARAMETER_LIST.length) {
	    	isValid = false;
	    } else{
			for (int i = 0; i < actualParameterList.length; i++)
				if (!actualParameterList[i].equals(FUNCTION_PARAMETER_LIST[i])) {
					isValid = false;
					break;
				}

			if( ( method.getModifiers() & Modifier.PUBLIC ) == 0){
				isValid = false;
			}

			// Tests bits of the modifier mask; a public instance method with the right parameters
			// still fails here.
			if( ( method.getModifiers() & Modifier.STATIC ) == 0){
				isValid = false;
			}
	    }

	    return isValid;
	}

	public static InvocableMethod createInvocableMethod(RuntimeInterpreter runtime, Method method, Object instance, NameString functionName) {
		boolean validMethod = checkMethodIsValid(method, instance);
		if ( !validMethod ) {
			// The guard skips building the inserts array when SEVERE messages would not be logged.
			if ( InvocableMethod.LOGGER.isLoggable(SAPILevel.SEVERE) ) {
				Class declaringClass = method.getDeclaringClass();
				Object[] inserts = { declaringClass.getName(), functionName };
				InvocableMethod.LOGGER.log(SAPILevel.SEVERE, "3003", inserts);
			}

			throw new FatalError("Attempt to create standard function from invalid Java method: " +
					method.getDeclaringClass() +
					"." + method.getName() +
					". Method should be public, static and take a RuntimeContextStack and an int as arguments.");
		}

		return new InvocableMethod(runtime, method, instance, functionName);

	}

}
