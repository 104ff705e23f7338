/*
 * Provides two PHP-callable functions about function names. One asks the invocation service
 * whether a name is defined. The other builds an array whose "internal" list holds every extension
 * function name and alias, and whose "user" list holds the invocation service's names minus those.
 * Both static methods check the argument count themselves. On a mismatch they call
 * wrongArgumentCount and return without setting a result. The private constructor blocks
 * instantiation.
 */
package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.util.HashSet;

@XAPIExtension(value="function")
public final class FunctionLibrary {

	private FunctionLibrary() {
		// Empty Constructor
	}
	
    /**
     * function_exists
     * @param runtimeContext
     */
	@XAPIFunction(value="function_exists")
	@XAPICool
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue,
					StrictChecking=XAPIStrictChecking.NONE,
					ArgumentNames={"function_name"},
					MandatoryArguments=1,
					MaximumArguments=1)
    public static void function_exists(RuntimeContext runtimeContext) {
		final int FUNCTION_NAME_ARG = 0;
        // The count is rechecked here even though the annotation already fixes it at exactly one;
        // on mismatch no return value is set.
        if (runtimeContext.countArguments() != 1) {
            ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
        	return;
        }
        String function_name =  runtimeContext.getStringArgument(FUNCTION_NAME_ARG).getString();
        RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
        // The result is passed straight through as a boolean.
        boolean exists = runtimeServices.getInvocationService().isFunctionDefined(function_name);
        runtimeContext.setReturnValue(exists);
    }
	
    /**
     * get_defined_functions
     * @param runtimeContext
     */
	@XAPIFunction(value="get_defined_functions")
	@XAPIArguments(DefaultPassSemantics=XAPIPassSemantics.ByValue,
			StrictChecking=XAPIStrictChecking.NONE,
			MandatoryArguments=0,
			MaximumArguments=0)    
	@XAPICool
    public static void get_defined_functions(RuntimeContext runtimeContext) {
        if (runtimeContext.countArguments() != 0){
            ExtensionBaseImpl.wrongArgumentCount(runtimeContext);
            return;
        }
        XAPIArray returnValue = runtimeContext.createArray();
        XAPIArray internal = runtimeContext.createArray();
        XAPIArray user = runtimeContext.createArray();
        
        // Gathers every extension name and alias so the user loop below can exclude them with a
        // constant-time lookup.
        HashSet<String> extFuncs = new HashSet<String>();
        
        RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
        FunctionInformation functions[] = runtimeServices.getExtensionManager().getFunctions();
        
        for (FunctionInformation function: functions){
            internal.putAtTail(function.getFunctionName());
            extFuncs.add(function.getFunctionName());
            for (String aliasName: function.getFunctionAliases()){
                internal.putAtTail(aliasName);
                extFuncs.add(aliasName);
            }
        }

        String[] userFuncs = runtimeServices.getInvocationService().getFunctions();
        for (String userFunc: userFuncs){
            // The invocation service's list can include extension names. For example, given
            // "strlen" and "my_func" where "strlen" is an extension function, only "my_func" lands
            // in the user list.
            if (!extFuncs.contains(userFunc)) {
            	user.putAtTail(userFunc);
            }	
        }

        // The keys "internal" and "user" form the two-entry result shape callers receive.
        returnValue.put("internal", internal);
        returnValue.put("user", user);
        runtimeContext.setReturnValue(returnValue);
    }
}
