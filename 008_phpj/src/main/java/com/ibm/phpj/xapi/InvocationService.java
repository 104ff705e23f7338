package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.array.XAPIArray;

/**
 * Provides function invocation facilities and script execution services.
 */
public interface InvocationService {

    /**
     * Checks whether a function with this name is defined.
     */
    public boolean isFunctionDefined(String name);

    /**
     * Returns the names of defined functions.
     */
    public String[] getFunctions();

    /**
     * Determines whether the current script is in global function scope.
     */
    public boolean isGlobalScope();
    
    /**
     * Returns the currently active function/method.
     */
    public String getActiveFunction();
    
    /**
     * Returns the current line in the visible PHP file.
     */
    public int getCurrentLineNumber();
    
    /**
     * Returns the name of the current file.
     */
    public String getCurrentFileName();
    
    /**
     * Is the named function callback invocable?
     */
    public InvocableResults isInvocable(String callback);
    
    /**
     * Is the named function callback invocable?
     */
    public InvocableResults isInvocable(byte[] callbackBytes);

    /**
     * Is the given function callback invocable?
     */
    public InvocableResults isInvocable(XAPIArray callback);

    /**
     * Creates an invocation context with a specific parameter list.
     *
     * @param argumentValues List of values to wrap into this RuntimeContext
     * @param passSemantics Pass-semantics for the values.
     * @return the created context.
     */
    public RuntimeContext createRuntimeContext(Object[] argumentValues, XAPIPassSemantics[] passSemantics);

    /**
     * Invokes the given function with the passed RuntimeContext instance.
     *
     * @param callable name of the function
     * @param parameters arguments to the function
     */
    public void invokeFunction(String callable, RuntimeContext parameters);

    /**
     * Evaluates the given plain code string as PHP within the current context.
     * @param code PHP code to evaluate.
     * @return Return value.
     */
    public Object evaluateScript(String code);

    /**
     * Evaluates the given script and returns a {@link ScriptResults} object with the script outcome details and result
     * 
     * @param code the script code
     * @return instance of a {@link ScriptResults} class with the script evaluation result information
     * @see InvocationService#evaluateScript(String)
     */
	public ScriptResults evaluateScriptResults(String code);
    
    /**
     * Evaluates the given plain code string as PHP within the current context.
     * @param code PHP code to evaluate.
     * @param logicalFileName file name to use for the evaluated code.
     * @return Return value.
     */
    public Object evaluateScript(String code, String logicalFileName);
    
    /**
     * Evaluates the given script and returns a {@link ScriptResults} object with the script outcome details and result
     * 
     * @param code the script code
     * @param logicalFileName file name to use for the evaluated code.
     * @return instance of a {@link ScriptResults} class with the script evaluation result information
     * @see InvocationService#evaluateScript(String, String)
     */
	public ScriptResults evaluateScriptResults(String code, String logicalFileName);

    /**
     * Extracts the arguments of the given call context according to a format.
     * 
     * @param rCtx RuntimeContext
     * @param startFrom index of the first parameter to obtain.
     * @param format Specifying the format of the expected parameters.
     * @param strict use strict validation
     * @return The extracted arguments.
     */
    public Object[] parseArguments(RuntimeContext rCtx, int startFrom, String format, boolean strict);
    
    /**
     * This is a parameter extension version of {@link InvocationService#parseArguments(RuntimeContext, int, String, boolean)}.
     * 
     * @param rCtx RuntimeContext
     * @param startFrom int
     * @param format String
     * @param strict is strict mode on 
     * @return  The extracted arguments.
     * @see InvocationService#parseArguments(RuntimeContext, int, String, boolean)
     */
    public Object[] parseArgumentsExtended(RuntimeContext rCtx, int startFrom, String format, boolean strict);
    
    /**
     * Checks the argument number of the current call context.
     * @param runtimeContext Current call context.
     * @param format Format of the expected arguments.
     * @param exactly In case strict argument number validation is required.
     */
    public boolean checkArgumentCount(RuntimeContext runtimeContext, String format, boolean exactly);

    /**
     * Throws a PHP exception.
     * @param exceptionClassName Name of the exception class to instantiate.
     * @param message Message to set in the {@link Exception} instance.
     * @param code Code to set in the {@link Exception} instance.
     */
    public void throwException(String exceptionClassName, String message, int code);

    /**
     * Returns the list of tokens for a given PHP code block.
     * @return XAPIArray instance of the token list
     */
    public XAPIArray getTokens(RuntimeContext runtimeContext, byte[] phpCodeBytes);
    
    /**
     * Returns the name of the specified token value.
     * @param token Token value
     * @return Name of this token.
     */
    public String getTokenName(int token);
    
}
