package com.ibm.p8.engine.sapi.impl;

import com.ibm.p8.engine.core.EngineScriptResults;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Evaluator;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.IncludeEval;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ScriptAnalysisData;
import com.ibm.p8.engine.core.SilentTerminateScript;
import com.ibm.p8.engine.core.TerminateScript;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.Version;
import com.ibm.p8.engine.debug.impl.P8DebugProvider;
import com.ibm.p8.engine.library.ArrayInternalLibrary;
import com.ibm.p8.engine.library.DebugLibrary;
import com.ibm.p8.engine.library.MiscLibrary;
import com.ibm.p8.engine.library.StandardInternalLibrary;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeServicesImpl;
import com.ibm.p8.engine.xapi.resources.impl.ResourceServiceImpl;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.log.P8Logger;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.sapi.HttpRequestData;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.sapi.SAPICommand;
import com.ibm.phpj.sapi.SAPIException;
import com.ibm.phpj.sapi.SAPIExceptionCode;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.sapi.UploadedFile;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.Disposable;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIExtensionType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This is the implementation of the runtime. The runtime is responsible for
 * executing scripts, controlling the life cycle of the runtime and interfacing
 * to the runtime.
 */
public final class RuntimeManagerImpl implements RuntimeManager
{

	private final ThreadCheck threadCheck;
	private int executionInProgress = 0;
	private final RuntimeInterpreter runtimeInterpreter;
	private SAPICallbacks sapiCallbacks;
	private final ExtensionManager extensionManager;
	private final Disposable disposable;
	private final FileLoadingStrategy fileLoadingStrategy;
	private final ResourceService resourceService;
	private final RuntimeServices runtimeServices;
	private final SessionService sessionService;
	private final ConfigurationService configurationService;
	private final ObjectClassService objectClassService;
	private final OutputService outputService;

	private boolean initialised = false;
	/**
	 * Indicates whether we are ready to execute a script.
	 */
	private boolean isReadyToExecute = false;

	private boolean inStartRequest;
	private boolean inEndRequest;

	/**
	 * Current script file.
	 */
	private String executeScriptFile;

	/**
	 * Holds the current request data
	 */
	private RequestData requestData;

	/**
	 * Used to share data with the current request.
	 */
	private Map<String, Object> scratchPad = new HashMap<String, Object>();

	/**
	 * Dispose check used in developer mode.
	 */
	private RuntimeDisposeCheck disposeCheck;

	/**
	 * Defines the default data that is passed as the executeScptFile when a
	 * SAPI user calls {@linkplain #evaluateScript(String) evaluateScript}
	 */
	private static final String DEFAULT_EXECUTE_SCRIPT = "";

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);

	/**
	 * Create an instance of the runtime controller. </p>
	 * This will create and initialize the {@link RuntimeInterpreter} </p>
	 * 
	 * @param configuration
	 *          the configuration information to override the default settings
	 * @param loadExtensions
	 *          flag to indicate whether the runtime should load the extensions.
	 * @throws SAPIException
	 *           Any error with the start of the engine.
	 */

	@SuppressWarnings("rawtypes")
	public RuntimeManagerImpl(ConfigurationService configuration, boolean loadExtensions) throws SAPIException
	{

		// Clear the runtime interpreter so we start with the runtime
		// interpreter
		// NULL. This is set when it is created for the thread - so if it is not
		// null,
		// another runtime is using the thread.
		ThreadLocalRuntime.resetRuntimeInterpreter();

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = { Version.getBuildId(), Version.getVersionNumber(), Version.getPHPVersion() };
			LOGGER.log(SAPILevel.INFO, "2", inserts);
		}

		String sapiName = configuration.getConfigurationSettings().getSAPIName();

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = { sapiName };
			LOGGER.log(SAPILevel.INFO, "5500", inserts);
		}

		initialised = false;

		sapiCallbacks = new SAPICallbacks();
		disposable = new DisposableBaseImpl();
		resourceService = new ResourceServiceImpl();
		configurationService = configuration;
		runtimeInterpreter = new RuntimeInterpreter(configuration);

		// The thread check comes from the interpreter and is in place before any method below
		// calls it.
		threadCheck = runtimeInterpreter.getThreadCheck();

		// The interpreter is given this manager before initInterpreter runs.
		runtimeInterpreter.setRuntimeManager(this);

		// This will setup internal pointers
		runtimeInterpreter.initInterpreter();

		// Set the interpreter on the main thread
		switchTo();

		// Request data is created before the file loading strategy, which takes it as an argument.
		requestData = new RequestData(this);

		fileLoadingStrategy = new FileLoadingStrategyImpl(configurationService, threadCheck, requestData);

		extensionManager = new ExtensionManagerImpl(runtimeInterpreter);
		// The interpreter receives the extension manager before RuntimeServices is built and
		// before any library is loaded.
		runtimeInterpreter.setExtensionManager(extensionManager);
		runtimeServices = new RuntimeServicesImpl(extensionManager, runtimeInterpreter, resourceService, configurationService);

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = { sapiName };
			LOGGER.log(SAPILevel.INFO, "5502", inserts);
		}

		sessionService = runtimeServices.getSessionService();
		outputService = runtimeServices.getOutputService();
		objectClassService = runtimeServices.getObjectClassService();

		// load the libraries needed by the debugger and the runtime. These are
		// fake libraries that
		// just providing internal functions.
		extensionManager.loadExtensionClass(DebugLibrary.class);
		// These internal libraries are loaded whatever the value of loadExtensions.
		extensionManager.loadExtensionClass(StandardInternalLibrary.class);
		extensionManager.loadExtensionClass(ArrayInternalLibrary.class);
		extensionManager.loadExtensionClass(MiscLibrary.class);

		if (loadExtensions)
		{
			loadRuntimeExtensions();
		}

		if (runtimeInterpreter.getOptions().isDeveloperMode())
		{
			// The dispose check exists only in developer mode, and every later use is guarded by
			// the same test.
			disposeCheck = new RuntimeDisposeCheck();
		}

		// this allows runtime to be initialised
		initialised = true;

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = { sapiName };
			LOGGER.log(SAPILevel.INFO, "4114", inserts);
		}

	}

	/**
	 * Helper method to load the runtime extensions.
	 * 
	 * @throws SAPIException
	 *           If loading an extension fails.
	 * 
	 */
	public void loadRuntimeExtensions() throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();

		try
		{
			// Libraries are looked up by class name, so a missing class raises
			// ClassNotFoundException, goes to processThrowable and stops loading of every library
			// after it, XAPIC included.
			Class mathLibraryClass = Class.forName("com.ibm.p8.library.standard.MathLibrary");
			extensionManager.loadExtensionClass(mathLibraryClass);
			Class stringLibraryClass = Class.forName("com.ibm.p8.library.standard.StringLibrary");
			extensionManager.loadExtensionClass(stringLibraryClass);
			Class variableLibraryClass = Class.forName("com.ibm.p8.library.standard.VariableLibrary");
			extensionManager.loadExtensionClass(variableLibraryClass);
			Class arrayLibraryClass = Class.forName("com.ibm.p8.library.standard.ArrayLibrary");
			extensionManager.loadExtensionClass(arrayLibraryClass);
			Class streamLibraryClass = Class.forName("com.ibm.p8.library.standard.streams.StreamLibrary");
			extensionManager.loadExtensionClass(streamLibraryClass);
			Class directoryLibraryClass = Class.forName("com.ibm.p8.library.standard.streams.DirectoryLibrary");
			extensionManager.loadExtensionClass(directoryLibraryClass);
			Class functionLibraryClass = Class.forName("com.ibm.p8.library.standard.FunctionLibrary");
			extensionManager.loadExtensionClass(functionLibraryClass);
			Class contextLibraryClass = Class.forName("com.ibm.p8.library.standard.streams.StreamContextLibrary");
			extensionManager.loadExtensionClass(contextLibraryClass);
			Class infoLibraryClass = Class.forName("com.ibm.p8.library.standard.InfoLibrary");
			extensionManager.loadExtensionClass(infoLibraryClass);
			Class configurationLibraryClass = Class.forName("com.ibm.p8.library.standard.ConfigurationLibrary");
			extensionManager.loadExtensionClass(configurationLibraryClass);
			Class networkLibraryClass = Class.forName("com.ibm.p8.library.standard.NetworkLibrary");
			extensionManager.loadExtensionClass(networkLibraryClass);
			Class classObjectLibraryClass = Class.forName("com.ibm.p8.library.standard.ClassObjectLibrary");
			extensionManager.loadExtensionClass(classObjectLibraryClass);

			// Load the libraries that are not standard but required
			Class reflectionLibraryClass = Class.forName("com.ibm.p8.engine.library.reflection.ReflectionLibrary");
			extensionManager.loadExtensionClass(reflectionLibraryClass);

			Class spLibraryClass = Class.forName("com.ibm.p8.engine.library.spl.SPLibrary");
			extensionManager.loadExtensionClass(spLibraryClass);

			Class javaLibraryClass = Class.forName("com.ibm.p8.engine.xapi.reflection.impl.JavaExtensionLibrary");
			extensionManager.loadExtensionClass(javaLibraryClass);

			Class fileLibraryClass = Class.forName("com.ibm.p8.library.standard.FileLibrary");
			extensionManager.loadExtensionClass(fileLibraryClass);

			Class outputLibraryClass = Class.forName("com.ibm.p8.library.standard.OutputControlLibrary");
			extensionManager.loadExtensionClass(outputLibraryClass);

			Class basicFunctionsLibraryClass = Class.forName("com.ibm.p8.library.standard.BasicFunctionsLibrary");
			extensionManager.loadExtensionClass(basicFunctionsLibraryClass);

			Class sessionLibraryClass = Class.forName("com.ibm.p8.engine.xapi.session.impl.SessionLibrary");
			extensionManager.loadExtensionClass(sessionLibraryClass);

			Class tokenizerLibraryClass = Class.forName("com.ibm.p8.library.standard.TokenizerLibrary");
			extensionManager.loadExtensionClass(tokenizerLibraryClass);

			Class urlFunctionsLibraryClass = Class.forName("com.ibm.p8.library.standard.URLFunctionsLibrary");
			extensionManager.loadExtensionClass(urlFunctionsLibraryClass);

			Class splClass = Class.forName("com.ibm.p8.library.spl.SplExtension");
			extensionManager.loadExtensionClass(splClass);

			Class bcMathClass = Class.forName("com.ibm.p8.library.bcmath.BcmathLibrary");
			extensionManager.loadExtensionClass(bcMathClass);

			Class execution = Class.forName("com.ibm.p8.library.standard.ExecutionLibrary");
			extensionManager.loadExtensionClass(execution);

			// Let the user load the java extensions
			String[] javaExtensions = configurationService.getExtensionNames(XAPIExtensionType.Class);
			// User extensions load after all built-in libraries and before XAPIC; an empty list
			// skips the call.
			if (javaExtensions.length > 0)
				extensionManager.loadExtensionsFromList(javaExtensions);

			// Always load XAPIC last
			Class xapiLibraryClass = Class.forName("com.ibm.p8.library.standard.xapic.XAPICLibrary");
			extensionManager.loadExtensionClass(xapiLibraryClass);
		}
		catch (Throwable throwable)
		{
			processThrowable(throwable);
		}
	}

	/**
	 * Gets the file loading strategy for the runtime. The file loading strategy
	 * is used for including or requiring files.
	 * 
	 * @return The runtime file loading strategy.
	 */
	public FileLoadingStrategy getFileLoadingStrategy()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return fileLoadingStrategy;
	}

	/**
	 * Dispose the runtime. Once disposed the runtime cannot be used.
	 */
	public void dispose()
	{
		threadCheck.checkCallingThreadAndRuntime();

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4115");
		}

		try
		{
			// The debug session is ended before any component is disposed.
			runtimeInterpreter.endDebugSession();
			// Once disposed, switchTo on this runtime throws RuntimeDisposed.
			disposable.dispose();
			resourceService.dispose();
			extensionManager.dispose();
			configurationService.dispose();
			runtimeInterpreter.dispose();

			if (runtimeInterpreter.getOptions().isDeveloperMode())
			{
				disposeCheck.dispose();
			}

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4116");
			}
		}
		finally
		{
			// The thread-local references are cleared even when a disposal step throws; the assert
			// expects this runtime to be the one switched in on the calling thread.
			assert (threadLocalRuntime.get() == this);
			threadLocalRuntime.set(null);
			ThreadLocalRuntime.setRuntimeInterpreter(null);
		}
	}

	/**
	 * Check to determine if the runtime has been disposed.
	 * 
	 * @return True if runtime is disposed.
	 */
	public boolean isDisposed()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return disposable.isDisposed();
	}

	/**
	 * Start a PHP request. This is used to init the internal engine before
	 * executing the PHP script
	 * 
	 * @throws SAPIException
	 *           On error
	 */
	public void startRequest() throws SAPIException
	{

		threadCheck.checkCallingThreadAndRuntime();

		inStartRequest = true;

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "534");
		}

		try
		{
			objectClassService.onStartRequest();
			outputService.onStartRequest();
			runtimeInterpreter.onStartRequest();
			runtimeServices.getObjectClassService().onStartRequest();

			// Disable the timeout if we are running in debug mode.
			P8DebugProvider debugProvider = runtimeInterpreter.getDebugProvider();
			// In debug mode the timeout is disabled before the configuration service starts the
			// request.
			if (debugProvider.debugMode)
			{
				configurationService.notifyTimeoutDisabled();
			}

			configurationService.onStartRequest();

			resourceService.onStartRequest();
			requestData.onStartRequest();
			sessionService.onStartRequest();
			extensionManager.onStartRequest();

		}
		catch (Throwable throwable)
		{
			processThrowable(throwable);

		}
		finally
		{
			inStartRequest = false;
			// Set in finally, so the flag becomes true even when a start step failed and
			// processThrowable threw.
			isReadyToExecute = true;

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4117");
			}

		}
	}

	/**
	 * End a PHP request. This is used to capture the output and dispose of the
	 * request.
	 * 
	 * @throws SAPIException
	 *           On error
	 */
	public void endRequest() throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();

		inEndRequest = true;

		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			LOGGER.log(SAPILevel.DEBUG, "536");
		}

		try
		{
			// The inner finally ends the debug session even when session end, shutdown or resource
			// cleanup fails; in that case the steps after it are skipped.
			try
			{
				sessionService.onEndRequest();
				// Shutdown handlers run after the session ends and before resources are released.
				runtimeInterpreter.getShutdownHandler().shutdown();
				runtimeInterpreter.getClasses().callDestructors();
				resourceService.onEndRequest();
			}
			finally
			{
				runtimeInterpreter.endDebugSession();
			}

			outputService.onEndRequest();
			// Each request starts from the default working directory whatever the script changed
			// it to.
			fileLoadingStrategy.setCurrentWorkingDirectory(FileLoadingStrategyImpl.DEFAULT_CWD);
			extensionManager.onEndRequest();
			configurationService.onEndRequest();
			runtimeInterpreter.onEndRequest();
			requestData.onEndRequest();
			objectClassService.onEndRequest();
		}
		catch (Throwable throwable)
		{
			processThrowable(throwable);

		}
		finally
		{
			inEndRequest = false;
			// Cleared and the print stream flushed in finally, so both happen even when an end
			// step failed.
			isReadyToExecute = false;

			PrintStream printStream = runtimeInterpreter.getPrintStream();
			if (printStream != null)
			{
				printStream.flush();
			}

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "535");
			}
		}
	}

	/**
	 * Run a single PHP line. This just executes code not the full PHP startup.
	 * 
	 * @param script
	 *          The single PHP line to execute.
	 * @return The result of the script
	 * @throws SAPIException
	 *           On error
	 */
	public Object evaluateScript(String script) throws SAPIException
	{
		ScriptResults scriptResults = this.evaluateScriptResults(script);
		return scriptResults.getReturnValue();
	}

	/**
	 * Run a single PHP line and return the results of the evaluation.
	 * 
	 * @param script
	 *          The single PHP statement to evaluate.
	 * @return The results of the script
	 * @throws SAPIException
	 *           On error
	 */
	public ScriptResults evaluateScriptResults(String script) throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();

		EngineScriptResults engineResults = null;

		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		int prevExecutionInProgress = executionInProgress;
		String prevExecuteScriptFile = executeScriptFile;
		try
		{
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = { script };
				LOGGER.log(SAPILevel.DEBUG, "4044", inserts);
			}

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4118");
			}

			// The session is auto-started only by the outermost evaluation, not by a nested one.
			if (executionInProgress == 0)
			{
				sessionService.autoStartSession();
			}

			// A string evaluation has no script file, so the current script name is the empty
			// default for its duration.
			executeScriptFile = DEFAULT_EXECUTE_SCRIPT;
			++executionInProgress;

			// Evaluate the string
			engineResults = evaluator.requestEvaluateString(script);

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4119");
			}

			if (engineResults != null)
			{
				return TypeConvertor.convertScriptResults(engineResults);
			}
		}
		catch (Throwable throwable)
		{
			this.processThrowable(throwable);
		}
		finally
		{
			// The counter and script name are restored to the values saved on entry rather than
			// decremented, so a nested call made from inside a running script hands back the outer
			// call's state even when it ends in an exception.
			executionInProgress = prevExecutionInProgress;
			executeScriptFile = prevExecuteScriptFile;
		}

		// Empty results are returned when the evaluator gives null or processThrowable returns
		// normally instead of throwing.
		return new ScriptResults(null, false);

	}

	/**
	 * Parse the PHP String that the debugger wants to set. Apart from verifying
	 * that the line is correct then it does nothing, but just return.
	 * 
	 * @param stringScript
	 *          The single PHP line to parse
	 * @return The returned status of the parse.
	 */
	public ScriptAnalysisData evaluateScriptForAnalysis(String stringScript)
	{
		threadCheck.checkCallingThreadAndRuntime();

		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		return evaluator.evaluateForAnalysis(stringScript);
	}

	/**
	 * Execute the PHP script. This includes the PHP script to execute as well as
	 * the PHP start up.
	 * 
	 * @param scriptFile
	 *          The php script to execute
	 * @throws SAPIException
	 *           On error
	 */
	public void executeScript(String scriptFile) throws SAPIException
	{
		this.executeScriptResults(scriptFile);

	}

	/**
	 * Execute the PHP script. This includes the PHP script to execute as well as
	 * the PHP start up.
	 *
	 * @param scriptFile
	 *	        The php script to execute
	 * @return The results of the script
	 * @throws SAPIException
	 *           On error
	 */

	/*
	 * SAPI Entry Point
	 */
	public ScriptResults executeScriptResults(String scriptFile) throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();

		EngineScriptResults engineResults = null;

		int prevExecutionInProgress = executionInProgress;
		String prevExecuteScriptFile = executeScriptFile;

		try
		{
			// Only the outermost execution flushes queued errors and auto-starts the session; a
			// nested call at depth 1 or more leaves both as the outer call set them.
			if (executionInProgress == 0)
			{
				runtimeInterpreter.flushErrorQueue();
				sessionService.autoStartSession();
			}

			executeScriptFile = scriptFile;
			++executionInProgress;
			if (runtimeInterpreter.getOptions().isDeveloperMode())
			{
				disposeCheck.setScriptFile(scriptFile);
			}

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = { scriptFile };
				LOGGER.log(SAPILevel.INFO, "4045", inserts);
			}

			File file = new File(scriptFile);
			// The SAPIException thrown here is caught below, and processThrowable logs it and
			// rethrows it unchanged.
			if (!file.canRead())
			{
				// Don't need to call us back
				throw new SAPIException(SAPIExceptionCode.ScriptNotFound);
			}

			// Evaluate the file
			Evaluator evaluator = runtimeInterpreter.getEvaluator();
			engineResults = evaluator.requestEvaluateFile(file);

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4120");
			}

			if (engineResults != null)
			{
				return TypeConvertor.convertScriptResults(engineResults);
			}

		}
		catch (SilentTerminateScript silentTermination)
		{
			return TypeConvertor.convertScriptResults(silentTermination.getResults());
		}
		catch (Throwable throwable)
		{
			processThrowable(throwable);
			// exit(n) hands n back as the return value, as a fatal error's results carry 255.
			if (throwable instanceof TerminateScript)
			{
				return new ScriptResults(Long.valueOf(((TerminateScript) throwable).getExitCode()), false);
			}
		}
		finally
		{
			// The saved values are restored rather than decremented, so the outer execution keeps
			// its script name and depth after a nested run, whether it returns, terminates
			// silently or throws.
			executionInProgress = prevExecutionInProgress;
			executeScriptFile = prevExecuteScriptFile;

			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = { scriptFile };
				LOGGER.log(SAPILevel.DEBUG, "533", inserts);
			}
		}

		// Reached when the evaluator returns null or when processThrowable returns normally for an
		// uncaught script exception it has handled.
		return new ScriptResults(null, false);

	}

	/**
	 * Execute the given file.
	 * 
	 * @param scriptFile
	 *          The file name to execute
	 * @throws com.ibm.phpj.sapi.SAPIException
	 */
	public void evaluateFile(String scriptFile) throws SAPIException
	{
		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		try
		{
			// Only FileNotFoundException is wrapped in a SAPIException; other failures from the
			// evaluator propagate as they are.
			evaluator.evaluateFile(new File(scriptFile));
		}
		catch (FileNotFoundException fnf)
		{
			throw new SAPIException(fnf);
		}
	}

	/**
	 * This will execute the full php script for include or require in a PHP
	 * script
	 * 
	 * @param scriptFile
	 *          The file to include or require
	 * @throws com.ibm.phpj.sapi.SAPIException
	 *           if there is an error opening, reading or executing the file
	 */

	/*
	 * SAPI Entry Point
	 */
	public void executeFile(String scriptFile) throws SAPIException
	{
		this.executeFileResults(scriptFile);
	}

	/**
	 * This will execute the full php script for include or require in a PHP
	 * script
	 * 
	 * @param scriptFile
	 *          The file to include or require
	 * @return Empty script results.
	 * @throws com.ibm.phpj.sapi.SAPIException
	 *           if there is an error opening, reading or executing the file
	 */
	public ScriptResults executeFileResults(String scriptFile) throws SAPIException
	{

		// Always returns empty results whatever the included file produced.
		IncludeEval.includeFile(runtimeInterpreter, scriptFile, 0);
		return new ScriptResults(null, false);
	}

	/*
	 * SAPI Entry Point
	 */
	public void debugExecuteScript(String scriptFile, String debugProperties) throws SAPIException
	{
		this.debugExecuteScriptResults(scriptFile, debugProperties);
	}

	/**
	 * Debug a PHP script.
	 * 
	 * @param scriptFile
	 *          The PHP script to execute
	 * @param debugProperties
	 *          the debug settings
	 * @throws com.ibm.phpj.sapi.SAPIException
	 *           if there is an error opening, reading or executing the file
	 */

	public ScriptResults debugExecuteScriptResults(String scriptFile, String debugProperties) throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();
		// Debugging is enabled before execution starts; endRequest and dispose both end the debug
		// session.
		runtimeInterpreter.enableDebug(debugProperties);

		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] inserts = { scriptFile };
			LOGGER.log(SAPILevel.DEBUG, "4046", inserts);
		}
		return this.executeScriptResults(scriptFile);
	}

	/**
	 * Only called from processThrowable after an instanceof check, so the cast always succeeds.
	 */
	private void processUncaughtException(Throwable throwable) throws SAPIException
	{
		// we can assume throwable is not NULL

		ExceptionWrapper uncaughtException = (ExceptionWrapper) throwable;

		// Hand the uncaught exception off to the Evaluator
		try
		{
			Evaluator.processUncaughtException(runtimeInterpreter, uncaughtException);
		}
		catch (Throwable uncaughtThrowable)
		{
			assert (!(uncaughtThrowable instanceof ExceptionWrapper));
			// This throwable should not be ExceptionWrapper
			if (!(uncaughtThrowable instanceof ExceptionWrapper))
			{
				processThrowable(uncaughtThrowable);
			}
		}
	}

	/**
	 * Processes the throwable stop the starting point for processing exceptions.
	 * 
	 * @param throwable
	 *          The exception throwable
	 * @throws SAPIException
	 *           On error
	 */
	public void processThrowable(Throwable throwable) throws SAPIException
	{

		threadCheck.checkCallingThreadAndRuntime();

		// Rethrown as it is, before any logging, so it is never wrapped in a SAPIException.
		if (throwable instanceof OutOfMemoryError)
		{
			throw (OutOfMemoryError) throwable;
		}

		// The stack trace is printed and processing then carries on like any other throwable.
		if (throwable instanceof AssertionError)
		{
			throwable.printStackTrace();
		}

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = { throwable.getClass().getName(), throwable.getMessage() };
			LOGGER.log(SAPILevel.INFO, "4121", inserts);
		}

		// Can handle an SAPIException here by rethrowing it for the SAPI layer to
		// deal with
		if (throwable instanceof SAPIException)
		{
			throw (SAPIException) throwable;
		}

		// Can handle an ExceptionWrapper here by calling processUncaughtException
		if (throwable instanceof ExceptionWrapper)
		{
			processUncaughtException(throwable);
			return;
		}

		boolean developerMode = runtimeInterpreter.getOptions().isDeveloperMode();

		// Only a TerminateScript raised by the error handler is reported.
		if (throwable instanceof TerminateScript)
		{
			TerminateScript ts = (TerminateScript) throwable;

			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = { ts.getReason().toString() };
				LOGGER.log(SAPILevel.INFO, "4122", inserts);
			}

			// Any reason other than ErrorHandler returns normally, so the caller hands back the exit
			// code instead of an exception.
			if (ts.getReason() != TerminateScript.Reasons.ErrorHandler) // Exit,
			// Warning,
			// etc.
			{
				return;

			}
			if (ts.getPhpErrorType() == ErrorType.E_USER_ERROR)
			{
				return;

			}

			// Results are attached to the exception when the termination carried them, and are
			// null otherwise.
			ScriptResults scriptResults = ts.getEngineScriptResults() != null ? TypeConvertor.convertScriptResults(ts.getEngineScriptResults()) : null;

			if (developerMode)
			{
				writeThrowableToPrintStream(throwable);
				throw new SAPIException(SAPIExceptionCode.ErrorRaised, ts.getMessage(), scriptResults);

			}

			// Error handler so log and/or write out the support message
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				// In case none of the other messages are going to be output
				LOGGER.log(SAPILevel.INFO, "4124");
			}

			// A support message is only written when a trace file or a system dump exists to point
			// at.
			if (P8LogManager._instance.getCurrentTraceFile() != null || P8LogManager._instance.wasSystemDumpWritten())
			{
				outputSupportMessage();
			}
			throw new SAPIException(SAPIExceptionCode.ErrorRaised, ts.getMessage(), scriptResults);
		}

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4123");
		}

		if (developerMode)
		{
			writeThrowableToPrintStream(throwable);
			throw new SAPIException(throwable);
		}

		// A Java exception ending up here is a system error and we should write a
		// support message
		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4125");
		}

		boolean traceThrowable = true;
		// For certain FatalErrors we don't want to trace the exception again.

		if (throwable instanceof FatalError)
		{
			// A FatalError with no cause is not logged again; one with a cause is.
			traceThrowable = (throwable.getCause() != null);
		}

		if (traceThrowable)
		{
			((P8Logger) LOGGER).logUnhandledException("0", throwable);
		}

		// Outside developer mode every other Java throwable produces a support message before
		// being wrapped in a SAPIException.
		outputSupportMessage();
		throw new SAPIException(throwable);

	}

	/**
	 * Writes the throwable to the runtime print stream, if there is one.
	 * 
	 */
	private void writeThrowableToPrintStream(Throwable throwable)
	{
		// Write the throwable to the print stream.
		PrintStream printStream = runtimeInterpreter.getPrintStream();

		if (printStream != null)
		{
			// The throwable is converted to a log insert string before printing, and the stream is
			// flushed at once.
			String debugStuff = P8LogManager.convertToLogInsert(throwable);
			printStream.println(debugStuff);
			printStream.flush();
		}
	}

	private enum OutputMessageType
	{
		/**
		 * TraceOnly and TraceAndDump are chosen only when the trace is not continuous to file.
		 */
		None, TraceOnly, DumpOnly, TraceAndDump
	}

	private void outputSupportMessage()
	{
		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4126");
		}

		// Prevent the support message from being logged again since the code
		// below already emits a support message.
		runtimeInterpreter.getErrorHandler().disableLogNextMsg();
		String traceFile = P8LogManager._instance.getCurrentTraceFile();
		boolean systemDumpWritten = P8LogManager._instance.wasSystemDumpWritten();
		String workingDirectory = System.getProperty("user.dir");
		// A trace file counts only when tracing is not continuous to file, and a trace outranks a
		// dump; for example a trace file under non-continuous tracing plus a dump gives
		// TraceAndDump, while continuous tracing plus a dump gives DumpOnly.
		OutputMessageType errorType = OutputMessageType.None;

		if (systemDumpWritten)
		{
			errorType = OutputMessageType.DumpOnly;
		}

		if (traceFile != null && !P8LogManager._instance.isContinuousTraceToFile())
		{
			errorType = OutputMessageType.TraceOnly;
			if (systemDumpWritten)
			{
				errorType = OutputMessageType.TraceAndDump;
			}
		}

		// Anything thrown while raising the support error is dropped, so the caller still goes on
		// to throw the SAPIException it was building.
		try
		{
			// 1 is E_ERROR
			switch (errorType)
			{
			case None:
				// Neither a trace nor a dump is present, so there is nothing to
				// report.
				break;

			case TraceOnly:
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Special.InternalTrOnly", new Object[] { traceFile, workingDirectory });
				break;

			case DumpOnly:
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Special.InternalDpOnly", new Object[] { traceFile, workingDirectory });
				break;

			case TraceAndDump:
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Special.InternalBoth", new Object[] { traceFile, workingDirectory });
				break;
			default:
				assert (false);
				break;
			}
		}
		catch (Throwable more)
		{
			// ignore throwable
		}
	}

	/**
	 * Return the registered SAPI callbacks.
	 * 
	 * @return the registered SAPI callbacks
	 */
	public SAPICallbacks getSAPICallbacks()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return sapiCallbacks;
	}

	/**
	 * Set the SAPI callbacks.
	 * 
	 * @param callbacks
	 *          the SAPI callbacks
	 */
	public RuntimeManager setSAPICallbacks(SAPICallbacks callbacks)
	{
		threadCheck.checkCallingThreadAndRuntime();

		// Callbacks are kept both here and on the interpreter so the two stay the same.
		this.sapiCallbacks = callbacks;
		runtimeInterpreter.setSAPICallbacks(callbacks);

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4127");
		}

		return this;
	}

	/**
	 * Get the RuntimeServices for the runtime. The RuntimeServices will provide a
	 * number of helper services.
	 */
	public RuntimeServices getRuntimeServices()
	{
		return runtimeServices;
	}

	/**
	 * Static and per thread: records which runtime is current for each Java thread, independent of
	 * the interpreter reference held by ThreadLocalRuntime.
	 */
	private static ThreadLocal<RuntimeManager> threadLocalRuntime = new ThreadLocal<RuntimeManager>();

	/**
	 * Allows this runtime now to be the runtime latest active for the Java thread
	 * attempting to switch to it
	 */
	public RuntimeManager switchTo() throws SAPIException
	{

		// Only the thread is checked here because this runtime may not yet be current; the full
		// check runs once it has been set.
		threadCheck.checkCallingThreadOnly();

		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			LOGGER.log(SAPILevel.INFO, "4128");
		}

		RuntimeManager runtimeManager = threadLocalRuntime.get();

		// set reference to Runtime Interpreter on the appropriate thread local
		// variable
		ThreadLocalRuntime.setRuntimeInterpreter(runtimeInterpreter);

		threadLocalRuntime.set(this);
		threadCheck.checkCallingThreadAndRuntime();
		if (disposable.isDisposed())
		{
			throw new SAPIException(SAPIExceptionCode.RuntimeDisposed);
		}
		// Returns the runtime that was current before, or null if there was none, so a caller can
		// switch back to it.
		return runtimeManager;
	}

	/**
	 * Returns a boolean indicating if the runtime manager has been switched to.
	 * 
	 * @return boolean indicating if the runtime manager has been switched to.
	 */
	public boolean isSwitched()
	{
		threadCheck.checkCallingThreadOnly();
		// True only when this instance is the current runtime of the calling thread.
		return threadLocalRuntime.get() == this;
	}

	/**
	 * Check to see if the Runtime manager is initialised.
	 * 
	 * @return True or false if the runtime Manager is initialised.
	 */
	public boolean isInitialised()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return initialised;
	}

	public boolean isExecutionInProgress()
	{
		threadCheck.checkCallingThreadAndRuntime();
		// The counter is the nesting depth of script executions, so any value above zero means one
		// is running.
		if (this.executionInProgress > 0)
		{
			return true;
		}
		return false;

	}

	/**
	 * Returns a boolean indicating if the SAPi is in startRequest.
	 * 
	 * @return boolean indicating if the SAPi is in startRequest.
	 */
	public boolean inStartRequest()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return inStartRequest;
	}

	/**
	 * Returns a boolean indicating if the SAPi is in endRequest.
	 * 
	 * @return boolean indicating if the SAPi is in endRequest.
	 */
	public boolean inEndRequest()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return this.inEndRequest;
	}

	/**
	 * Returns a boolean indicating if the SAPi is ready to execute code
	 * 
	 * @return boolean indicating if the SAPi is ready to execute code
	 */
	public boolean isReadyToExecute()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return this.isReadyToExecute;
	}

	/**
	 * Sets the uploaded file in the request.
	 * 
	 * @param uploadedFile
	 *          The UploadedFile object.
	 */
	public void setUploadedFile(UploadedFile uploadedFile)
	{
		threadCheck.checkCallingThreadAndRuntime();
		requestData.setUploadedFile(uploadedFile);
	}

	/**
	 * Returns an array of the filenames that have been evaluated.
	 * 
	 * @return String[]
	 */
	public String[] getEvaluatedFiles()
	{
		threadCheck.checkCallingThreadAndRuntime();
		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		HashSet<String> includedFiles = evaluator.getEvaluatedFiles();
		// The result is a new array, so later evaluations do not change it.
		return includedFiles.toArray(new String[0]);
	}

	/**
	 * Check to see if the filename has been included.
	 * 
	 * @param name
	 *          The file name
	 * @return true or false
	 */
	public boolean isEvaluatedFile(String name)
	{
		threadCheck.checkCallingThreadAndRuntime();
		Evaluator evaluator = runtimeInterpreter.getEvaluator();
		return evaluator.isEvaluatedFile(name);
	}

	/**
	 * Returns the current executing script if there is one.
	 * 
	 * @return The name of the executing script
	 */
	public String getExecuteScriptFile()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return executeScriptFile;

	}

	/**
	 * Execute a command on the runtime
	 * 
	 * @param command
	 *          SAPICommand object to perform a command on the runtime
	 * @param userData
	 *          user data to be checked as part of the command
	 * 
	 * @throws SAPIException
	 *           if there is a problem executing the args command
	 */
	public void executeCommand(SAPICommand command, Object userData) throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();
		try
		{
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4129");
			}
			// The command receives this runtime and the user data; anything it throws goes through
			// processThrowable.
			command.doExecuteCommand(this, userData);
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				LOGGER.log(SAPILevel.INFO, "4130");
			}
		}
		catch (Throwable throwable)
		{
			processThrowable(throwable);
		}
	}

	/**
	 * Get some scratch data from the scratch pad for this request.
	 * 
	 * @param key
	 *          The key to get the data
	 */
	public Object getScratchPadData(String key)
	{
		threadCheck.checkCallingThreadAndRuntime();
		// A HashMap returns null both for a missing key and for a key stored with a null value.
		return scratchPad.get(key);
	}

	/**
	 * Remove some scratch pad data for this request.
	 * 
	 * @param key
	 *          The key to remove the data
	 */
	public void removeScratchPadData(String key)
	{
		threadCheck.checkCallingThreadAndRuntime();
		scratchPad.remove(key);

	}

	/**
	 * Set some scratch pad data for this request. The user can pass in some data
	 * that we would want to associate with the current request and has the same
	 * scope.
	 * 
	 * @param key
	 *          The key to set the data against
	 * @param value
	 *          The data that needs to be stored in the scratch pad.
	 */
	public void setScratchPadData(String key, Object value)
	{
		threadCheck.checkCallingThreadAndRuntime();
		scratchPad.put(key, value);
	}

	/**
	 * Get the request data for the current request
	 * 
	 * @return the request data
	 */
	public HttpRequestData getHttpRequestData()
	{
		threadCheck.checkCallingThreadAndRuntime();
		return requestData;
	}

	public void attachThread() throws SAPIException
	{
		threadCheck.attachThread();
	}

	public void detachThread() throws SAPIException
	{
		threadCheck.checkCallingThreadAndRuntime();

		threadCheck.detachThread();
		// The thread-local references are cleared only after the thread check has detached.
		threadLocalRuntime.set(null);
		ThreadLocalRuntime.setRuntimeInterpreter(null);
	}

}
