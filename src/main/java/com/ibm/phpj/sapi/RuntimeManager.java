package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Interface to the SAPI to execute scripts, send commands and control the runtime.
 *
 */
public interface RuntimeManager extends LifeCycleDistributor
{
	/** 
	 * Version string including the repository revision number.
	 */
	static final public String VERSION = "1.0.$Revis" + "ion: 54908 $";
	
    /**
     * RuntimeServices.getRuntimeManager leads back to this object, so each side can reach the
     * other.
     */
    RuntimeServices getRuntimeServices();

    void attachThread()
        throws SAPIException;
    
    void detachThread()
        throws SAPIException;

    RuntimeManager switchTo()
        throws SAPIException;

    boolean isSwitched();

    SAPICallbacks getSAPICallbacks();

    /**
     * Returns a RuntimeManager so the call can be chained.
     */
    RuntimeManager setSAPICallbacks(SAPICallbacks sapiCallbacks);

    /**
     * Returns a plain Object. evaluateScriptResults is the variant that returns ScriptResults, and
     * execute and debug execute are split the same way.
     */
    Object evaluateScript(String script)
		throws SAPIException;

    ScriptResults evaluateScriptResults(String script)
		throws SAPIException;

    String getExecuteScriptFile();
    
    /**
     * Execute a script.
     * @param script The script to execute.
     */
    void executeScript(String script)
		throws SAPIException;

    /**
     * Execute a script with the results in the return type.
     * @param script The script to execute.
     */
    ScriptResults executeScriptResults(String script)
		throws SAPIException;

    /**
     * This method evaluates (as in the php built in eval() function refers to)
     * the given file contents. That is, the given file is read from the
     * FileLoader and evaluated.
     */
    void evaluateFile(String file)
		throws SAPIException;

    /**
     * Unlike evaluateFile, this method will prevent the responseWriter from
     * buffering, which ensures that this file will send everything possible.
     */
    void executeFile(String file)
		throws SAPIException;

    /**
     * This method does the same thing as executeFile, but also does the error
     * handling/results passing that occurs for evaluateScriptResults.
     */
    ScriptResults executeFileResults(String file)
		throws SAPIException;

    /**
     * Takes a script file path rather than script text, unlike executeScript, together with an
     * ideKey.
     */
    void debugExecuteScript(String scriptFilePath,String ideKey)
		throws SAPIException;

    ScriptResults debugExecuteScriptResults(String scriptFilePath,String ideKey)
		throws SAPIException;

    void executeCommand(SAPICommand command,Object data)
        throws SAPIException;
    
    void processThrowable(Throwable throwable)
    	throws SAPIException;

    FileLoadingStrategy getFileLoadingStrategy();

    boolean isInitialised();

    /**
     * Return <code>true</code> if ready to call <code>executeScript</code>
     */
    boolean isReadyToExecute();

    boolean isExecutionInProgress();

    boolean inStartRequest();

    boolean inEndRequest();

    void setUploadedFile(UploadedFile uploadedFile);

    String[] getEvaluatedFiles();

    boolean isEvaluatedFile(String file);

    /**
     * Scratch pad entries are keyed by String. getScratchPadData and removeScratchPadData must use
     * the same key.
     */
    void setScratchPadData(String key,Object data);

    Object getScratchPadData(String key);

    void removeScratchPadData(String key);
}
