package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.lang.reflect.Method;

/**
 * Interface representing the XAPI information for a function.
 * 
 * This interface contains the XAPI data of a function, such as
 * the function name, number of mandatory arguments, etc.
 */
public interface XAPIFunction
{
    /**
     * Return the extension information to which this function belongs.
     * @return The extension information of the function.
     */
    XAPIExtension getExtensionInformation();
    
    /**
     * Return the name of the function.
     * @return The name of the function.
     */
    String getFunctionName();

    /**
     * Return the XAPIC extension token for the function.
     * @return The XAPIC extension token for the function.
     */
    Object getXAPICToken();
    
    /**
     * If the function is implemented as a Java(tm) method, the Method object
     * that reflects the function.
     * 
     * @return The Method object that reflects this function.
     */
    Method getReflectionMethod();
    
    /**
     * Return the number of mandatory arguments for the function.
     * 
     * @return The number of mandatory arguments for the function.
     */
    int getMandatoryArguments();
    
    /**
     * Return the maximum number of arguments that the function supports.
     * 
     * @return The maximum number of arguments that the function supports.
     */
    int getMaximumArguments();

    /**
     * Return a list of the alias names for the function, or null if it has no aliases.
     * 
     * @return The aliases associated with the function, or null if no aliases are defined.
     */
    String[] getFunctionAliases();

    /**
     * Return the names of the other extensions the function is also listed under.
     */
    String[] getExtensionAliases();

    /**
     * Return a list of XAPI information for each argument.
     * 
     * @return A list of XAPI information for each argument.
     */
    XAPIArgument[] getArguments();

    /**
     * Get the default pass semantics of the function's arguments.
     */
    XAPIPassSemantics getDefaultPassSemantics();

    /**
     * Returns if the function is marked as deprecated.
     */
    boolean isDeprecated();

    /**
     * Return if the function performs a locals access.
     */
    XAPILocals getLocals();

    /**
     * Return which argument checks are strict for the function.
     */
    XAPIStrictChecking getStrictChecking();

    /**
     * @return a boolean to indicate if argument type hints were specified for
     *         this function.
     */
    boolean hasTypeHints();

    /**
     * Return the method called directly (without a runtime context), or null if there is none.
     */
    Method getDirectCallMethod();
}
