package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Controls one runtime. The calling thread is attached to it or switched to it, and scripts and
 * files are then run through the evaluate and execute calls. The evaluate forms may buffer output,
 * while the execute forms keep the response writer from buffering. The Results variants report the
 * returned value and any exceptions on a ScriptResults. executeScriptResults keeps only the EOF
 * object, so flushed output is lost.
 */
public interface RuntimeManager extends LifeCycleDistributor {
	
	/**
	 * current revision
	 */
	public static final String VERSION = "1.0.$Revision: 61131 $";

	/**
	 * 
	 * @return The RuntimeServices instance associated with this runtime.
	 */
	public RuntimeServices getRuntimeServices();

	/**
	 * Attaches the current thread to a runtime manager. This method should be request thread dependant. 
	 * It will not do anything if called twice within the same thread request.
	 */
	public void attachThread() throws SAPIException;

	/**
	 * Detaches the current thread from a runtime manager.
	 * It will not do anything if called twice within the same thread request.
	 */
	public void detachThread() throws SAPIException;

	/**
	 * 
	 * @return The RuntimeManager that the current thread is switched to.
	 */
	public RuntimeManager switchTo() throws SAPIException;

	/**
	 * 
	 * @return true if the thread has been switched to this runtime.
	 */
	public boolean isSwitched();

	/**
	 * 
	 * @return the SAPICallbacks associated with this runtime manager.
	 */
	public SAPICallbacks getSAPICallbacks();

	/**
	 * Sets the SAPICallbacks instance associated with this runtime
	 * manager.
	 * 
	 * @param sapiCallbacks
	 */
	public RuntimeManager setSAPICallbacks(SAPICallbacks sapiCallbacks);

	/**
	 * This method evaluates (as in the php built in eval() function refers
	 * to) the given script, but returns only the result of that evalution.
	 * 
	 * @param script
	 * @throws SAPIException
	 */
	public Object evaluateScript(String script) throws SAPIException;

	/**
	 * This method evaluates (as in the php built in eval() function refers
	 * to) the given script. But it:
	 * 
	 * <ol>
	 * <li>... sets the returned object on the script results object</li>
	 * <li>... sets exceptions which occurred during the execution of the
	 * script on the script results object.</li>
	 * </ol>
	 * 
	 * @param script
	 * @throws SAPIException
	 */
	public ScriptResults evaluateScriptResults(String script) throws SAPIException;

	/**
	 * Returns the script file that {@link #executeScript(String)} will write the script to.
	 * 
	 * @return the file name and path
	 */
	public String getExecuteScriptFile();

	/**
	 * This method evaluates (as in the php built in eval() function refers to)
	 * the given script. Unlike {@link #evaluateScript(String)}, this method will
	 * prevent the responseWriter from buffering, which ensures that this
	 * evaluated script will send everything.
	 * 
	 * @param script
	 * @throws SAPIException
	 */
	public void executeScript(String script) throws SAPIException;

	/**
	 * This method does the same thing as {@link #executeScript(String)}, but also
	 * does the error handling/results passing that occurs for
	 * {@link #evaluateScriptResults(String)}. This is different from
	 * {@link #executeScript(String)} in that only the EOF object is returned when
	 * the script completes, any flushed data is lost.
	 * 
	 * @param script
	 * @throws SAPIException
	 */
	public ScriptResults executeScriptResults(String script) throws SAPIException;

	/**
	 * This method evaluates (as in the php built in eval() function refers to)
	 * the given file contents. That is, the given file is read from the
	 * FileLoader and evaluated. 
	 * 
	 * @param file
	 * @throws SAPIException
	 */
	public void evaluateFile(String file) throws SAPIException;

	/**
	 * This method evaluates the given file similar to
	 * {@link #evaluateFile(String)}. Unlike {@link #evaluateFile(String)}, this
	 * method will prevent the responseWriter from buffering, which ensures that
	 * this file will send everything possible.
	 * 
	 * @param file
	 * @throws SAPIException
	 */
	public void executeFile(String file) throws SAPIException;

	/**
	 * This method does the same thing as {@link #executeFile(String)}, but also
	 * does the error handling/results passing that occurs for
	 * {@link #evaluateScriptResults(String)}.
	 * 
	 * @param script
	 * @throws SAPIException
	 */
	public ScriptResults executeFileResults(String script) throws SAPIException;

	/**
	 * Use this for debugging the script that is passed. Upon successful
	 * completion of this method, the string that was passed in will be written
	 * to the file named in 'fileName' and will subsequently execute the file.
	 * 
	 * @param script
	 * @param fileName
	 * @throws SAPIException
	 */
	public void debugExecuteScript(String script, String fileName) throws SAPIException;

	/**
	 * See {@link #executeScriptResults(String)} and
	 * {@link #debugExecuteScript(String, String)}.
	 * 
	 * @param script
	 * @param fileName
	 * @throws SAPIException
	 */
	public ScriptResults debugExecuteScriptResults(String script, String fileName) throws SAPIException;

	/**
	 * This method causes the runtime to execute the given command with the
	 * given data.
	 * 
	 * @param command
	 * @param data
	 * @throws SAPIException
	 */
	public void executeCommand(SAPICommand command, Object data) throws SAPIException;

	/**
	 * This method is called upon uncaught exceptions.
	 * 
	 * @param t
	 * @throws SAPIException
	 */
	public void processThrowable(Throwable t) throws SAPIException;

	/**
	 * @return the FileLoadingStrategy for this runtime.
	 */
	public FileLoadingStrategy getFileLoadingStrategy();

	/**
	 * Initialisation, readiness and an execution in progress are each queried separately.
	 */
	public boolean isInitialised();

	public boolean isReadyToExecute();

	public boolean isExecutionInProgress();

	/**
	 * @return true while the scripting engine is starting the request.
	 */
	public boolean inStartRequest();

	/**
	 * @return true while the scripting engine is finishing the request.
	 */
	public boolean inEndRequest();

	/**
	 * Takes a single uploaded file per call.
	 */
	public void setUploadedFile(UploadedFile uploadedFile);

	/**
	 * Files evaluated so far; isEvaluatedFile checks one path against them.
	 */
	public String[] getEvaluatedFiles();

	public boolean isEvaluatedFile(String file);

	/**
	 * The scratch pad is a string-keyed store of arbitrary objects on this runtime manager. Values
	 * come back as Object, so readers must cast to the type they stored.
	 */
	public void setScratchPadData(String key, Object data);

	public Object getScratchPadData(String key);

	public void removeScratchPadData(String key);

}
