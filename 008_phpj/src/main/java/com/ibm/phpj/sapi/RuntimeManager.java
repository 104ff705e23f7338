package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The RuntimeManager is a PHP script execution environment.
 * A RuntimeManager instance can evaluate PHP code and execute PHP scripts.
 */
public interface RuntimeManager extends LifeCycleDistributor {
    
    /** Version string. */
    public static final String VERSION = "1.0.$Revision: 37649 $";

    /**
     * Returns services associated with this RuntimeManager.
     */
    public RuntimeServices getRuntimeServices();

    /**
     * Enables this RuntimeManager instance for the current thread.
     *
     * @return This runtimemanager instance (chaining helper).
     * @throws SAPIException if the RuntimeManager is not available. 
     */
    public RuntimeManager switchTo() throws SAPIException;
    
    /**
     * Determines whether the current RuntimeManager is enabled in the current thread context.
     * @return true if there is an enabled RuntimeManager.
     */
    public boolean isSwitched();

    /** 
     * Returns the SAPICallbacks associated with this RuntimeManager.
     */
    public SAPICallbacks getSAPICallbacks();

    /**
     * Replaces the SAPICallbacks associated with this RuntimeManager instance and 
     * returns this RuntimeManager instance.
     */
    public RuntimeManager setSAPICallbacks( SAPICallbacks sapiCallbacks );

    /**
     * Evaluates plain PHP source code (not wrapped with the standard opening and closing tags).
     *
     * <pre>
     * Object result = evaluateScript("return 23;");
     * </pre>
     *
     * @param scriptCode PHP script.
     * @return the result of the evaluation.
     */
    public Object evaluateScript( String scriptCode ) throws SAPIException;

    /**
     * Evaluates plain PHP source code (not wrapped with the standard opening and closing tags).
     *
     * @param scriptCode PHP script.
     * @return instance of a {@link ScriptResults} class with the script evaluation result information
     */
	public ScriptResults evaluateScriptResults(String scriptCode) throws SAPIException;
    
    /** 
     * Returns the name of this thread's file-evaluation script.
     */
    public String getExecuteScriptFile();
    
    /**
     * Executes a PHP script file.
     *
     * @param scriptName The name of the (php) script to execute.
     */
    public void executeScript( String scriptName ) throws SAPIException;

    /**
     * Executes a PHP script file.
     *
     * @param scriptName The name of the (php) script to execute.
     * @return instance of a {@link ScriptResults} class with the script evaluation result information
     */
	public ScriptResults executeScriptResults(String scriptName) throws SAPIException;

    /**
     * Executes the given PHP script with debugging enabled, using the 
     * supplied list of debug options.
     *
     * @param scriptFileName Name of the PHP script to debug.
     * @param debugOptions Debug options.
     */
    public void debugExecuteScript( String scriptFileName, String debugOptions ) throws SAPIException;
    
    /**
     * Executes the given PHP script with debugging enabled, using the 
     * supplied list of debug options.
     *
     * @param scriptFileName Name of the PHP script to debug.
     * @param debugOptions Debug options.
     * @return instance of a {@link ScriptResults} class with the script evaluation result information
     */
	public ScriptResults debugExecuteScriptResults(String scriptFileName, String debugOptions)
			throws SAPIException;

    /**
     * Executes the given command.
     *
     * @param command Type of operation.
     * @param argument Content of the command.
     */
    public void executeCommand(SAPICommand command, Object argument) throws SAPIException;

    /**
     * Processes a Throwable raised while running PHP code.
     * 
     * @param t Throwable to process.
     */
    public void processThrowable( Throwable t ) throws SAPIException;

    /**
     * Returns the file loading strategy of this runtime.
     */
    public FileLoadingStrategy getFileLoadingStrategy();

    /**
     * Determines whether this runtime was correctly initialised.
     */
    public boolean isInitialised();

    /**
     * Determines whether this runtime is currently executing PHP code.
     */
    public boolean isExecutionInProgress();

    /**
     * Determines whether this runtime is initialising for a new request.
     */
    public boolean inStartRequest();

    /**
     * Determines whether this runtime is shutting down the current request.
     */
    public boolean inEndRequest();

    /**
     * Associates the given uploaded file with this runtime.
     */
    public void setUploadedFile( UploadedFile uploadedFile );

    /**
     * Returns the evaluated file names as an array.
     */
    public String[] getEvaluatedFiles();

    /**
     * Stores an object in the scratchpad under the given key.
     * 
     * @param key The scratchpad element key.
     * @param object The element data object to store under the given key.
     */
    public void setScratchPadData( String key, Object object );
    
    /**
     * Returns the specific scratchpad element that was previously set.
     * @param key The scratchpad element key.
     * @return  The data associated with this element key (if any).
     */
    public Object getScratchPadData( String key );

    /**
     * Removes an association from the scratch pad.
     * @param key The scratchpad element key.
     */
    public void removeScratchPadData( String key );

}
