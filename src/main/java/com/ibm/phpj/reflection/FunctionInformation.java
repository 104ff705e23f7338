package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.lang.reflect.Method;

/**
 * Interface representing the information for a function.
 */
public interface FunctionInformation extends XAPIFunction
{

    /**
     * Create and add information for the next argument to the function.
     * 
     * Arguments are added in order, the first time this method is called,
     * the first argument will be created, the second call will create the
     * second argument, etc.
     * 
     * @return The argument information that was created
     */
    ArgumentInformation createArgumentInformation();
    
    /**
     * Fills in argument information from an XAPIArguments annotation. The alternative is repeated
     * createArgumentInformation calls, each of which adds the next argument in order.
     */
    void loadArgumentInformationFromAnnotation(XAPIArguments xapiAnnotation);
    
    /**
     * The setters return FunctionInformation so that registration calls can be chained on one
     * object.
     */
    FunctionInformation setFunctionName(String functionName);
    
    FunctionInformation setExtensionId(int extensionId);
    
    FunctionInformation setXAPICToken(Object token);
    
    FunctionInformation setMandatoryArguments(int mandatoryArguments);
    
    FunctionInformation setMaximumArguments(int maximumArguments);
    
    FunctionInformation setStrictChecking(XAPIStrictChecking checking);

    FunctionInformation setFunctionAliases(String[] functionAliases);

    FunctionInformation setExtensionAliases(String[] extensionAliases);

    FunctionInformation setExtension(ExtensionInformation extension);

    FunctionInformation setArguments(ArgumentInformation[] arguments);

    FunctionInformation setDefaultPassSemantics(XAPIPassSemantics defaultPassSemantics);

    FunctionInformation setDeprecated(boolean deprecated);
    
    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain of setter calls.
     */
    void setLocals(XAPILocals locals);

    /**
     * Set the Java reflection method associated with the function.
     */
    XAPIFunction setReflectionMethod(Method method);

    /**
     * Set the method called directly (without a runtime context).
     */
    void setDirectCallMethod(Method method);
}
