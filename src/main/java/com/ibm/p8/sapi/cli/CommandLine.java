package com.ibm.p8.sapi.cli;

import com.ibm.p8.sapi.utils.SAPIUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.RuntimeFactory;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.sapi.SAPICommand;
import com.ibm.phpj.sapi.SAPIException;
import com.ibm.phpj.sapi.SAPIExceptionCode;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The class which implements the command-line API (CLI) SAPI interface.
 *
 */

public final class CommandLine extends SAPICallbacks implements SAPICommand {

	/**
	 * Used only until runApplication takes the script name from the first parsed argument.
	 */
	private String scriptName = DEFAULT_SCRIPT_NAME;
	private RuntimeServices runtimeServices = null;
	private String[] scriptArgs = null;
	
    private static final String DEFAULT_SCRIPT_NAME = "default.php";
    private static final String COMMAND_LINE_SAPI_NAME = "cli";
    private static final String COMMAND_LINE_SAPI_PRETTY_NAME = "Command Line Interface";
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
	/**
	 * Kept so doExecuteCommand can also publish argv and argc as globals once the request has
	 * started.
	 */
	private XAPIArray xargs;

	private String runtimeEncoding = null;

	/** The status main ends the program with. */
	private int exitStatus = 0;
	
	/** Set up the superglobal variables. */
	private void setSuperGlobals(VariableService variableService, String[] args) {

		XAPIArray xa = variableService.createArray();
		variableService.setArray(VariableScope.SuperGlobal, "_GET",
				xa, 0);
		variableService.setArray(VariableScope.SuperGlobal, "_POST",
				xa, 0);
		variableService.setArray(VariableScope.SuperGlobal, "_FILES",
				xa, 0);
		variableService.setArray(VariableScope.SuperGlobal, "_COOKIE",
				xa, 0);
		variableService.setArray(VariableScope.SuperGlobal, "_REQUEST",
				xa, 0);
		// Set up the _ENV superglobal with the system env, in an array of its own.
		xa = variableService.createArray();
		final Set<Map.Entry<String,String>> envs = System.getenv().entrySet();
		Iterator<Map.Entry<String,String>> iterator = envs.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,String> entry = iterator.next(); 
			xa.put(entry.getKey(),
					entry.getValue());
		}
		variableService.setArray(VariableScope.SuperGlobal, "_ENV",
				xa, 0);		
		// Set some variables in the memory representation of the _SERVER SuperGlobal.
		xa.put("PHP_SELF", scriptName);

		xargs = variableService.createArray();
		// The script name is scriptArgs[0], so argv starts with it and argc counts it, e.g. "a.php
		// x y" gives argc 3.
		for (String arg : args) {
			xargs.putAtTail(arg);
		}
		xa.put("argv", xargs);
		xa.put("argc", Integer.valueOf(xargs.count(false)));
		variableService.setArray(VariableScope.SuperGlobal, "_SERVER",
				xa, 0);
	}

	private void displayException(SAPIException sapie) {
		
		System.out.println("Exception type: " + sapie.getExceptionCode());
		System.out.println("Message: " + sapie.getMessage());
		if (sapie.getExceptionCode() == SAPIExceptionCode.ScriptNotFound) {
			System.out.println("Could not open input file: " + scriptName);
		}
		else if (sapie.getExceptionCode() == SAPIExceptionCode.XAPIException) {
			XAPIException xapie  = (XAPIException) sapie.getCause();
			System.out.println("XAPIExceptionCode: " + xapie.getExceptionCode());
		}
		runtimeServices.getOutputService().flush();
	}

	public void runApplication(String[] args) throws SAPIException {

		// Determine where the configuration file lives.
		String configurationFile = SAPIUtils.locateConfigurationFile(args);
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object [] inserts = {configurationFile};
			LOGGER.log(SAPILevel.DEBUG, "5508.1", inserts);
		}
		
		// Obtain a configuration service from the runtime factory then get the configuration settings object.
		ConfigurationService configurationService = RuntimeFactory.createConfigurationService(configurationFile);

		// Process command-line arguments and parse any parameters
		scriptArgs = SAPIUtils.parseCommandLineArguments(configurationService, args);

		ConfigurationSettings configurationSettings = configurationService.getConfigurationSettings();
		// get the name of the script we want to run
		scriptName = scriptArgs[0];
		if (scriptName == null) {
			System.err.println("Usage: CommandLine [-c ini-file|dir] [-d key=value]... script.php [args...]");
			exitStatus = 1;
			return;
		}

		// don't write html errors to the command window
		configurationService.setOverride("html_errors","0");

		// Set the SAPI name and pretty name, and turn html output off
		configurationSettings.setSAPIName(COMMAND_LINE_SAPI_NAME);
		configurationSettings.setSAPIPrettyName(COMMAND_LINE_SAPI_PRETTY_NAME);
		configurationSettings.setHtmlOutput(false);

		// create an runtime manager object - we use a factory to do this.
		RuntimeManager runtimeManager = RuntimeFactory.createRuntime(configurationService, true);

		// run the executable object
		try {
			// The runtime calls back into doExecuteCommand; runtimeServices is set only there.
			runtimeManager.executeCommand(this, null);
		} catch (SAPIException e) {
			// Details are printed to stdout and then rethrown, so main still ends with the
			// exception.
			displayException(e);
			// Disposed here, not in doExecuteCommand, as executeCommand still needs the runtime.
			runtimeManager.dispose();
			throw e;
		}
	}

	@Override
	public void logError(String message) {
		// Flushing pending script output first keeps the error message after the output it
		// follows.
		OutputService outputService = runtimeServices.getOutputService();
		outputService.flush();
		System.err.println(message);
	}

	@Override
	public String getEnv(String name) {
		return System.getenv(name);
	}

	public static void main(String[] args) throws SAPIException {
		CommandLine commandLine = new CommandLine();
		commandLine.runApplication(args);
		System.exit(commandLine.exitStatus);
	}

	public String getRuntimeEncoding() {
		return runtimeEncoding;
	}
	
	public void doExecuteCommand(RuntimeManager runtimeManager, Object userData)
			throws SAPIException {

		runtimeServices = runtimeManager.getRuntimeServices();
		runtimeEncoding = runtimeServices.getEnvironmentService().getRuntimeEncoding();
		
		OutputService outputService = this.runtimeServices.getOutputService();
		VariableService variableService = runtimeServices.getVariableService();

		if (outputService != null) {
			// Output buffered before this point is printed first; implicit flushing then writes
			// script output as it is produced.
			System.out.print(new String(outputService.getCurrentBufferUnflushedContent()));
			outputService.setOutputStream(System.out);
			outputService.setImplicitFlushing(true, true);
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object [] inserts = {scriptName};
			LOGGER.log(SAPILevel.DEBUG, "5505.1", inserts);
		}
		// Callbacks and superglobals are in place before startRequest.
		runtimeManager.setSAPICallbacks(this);
		
		setSuperGlobals(variableService, scriptArgs);

		// Start the request processing.
		runtimeManager.startRequest();

		// Set variables
		variableService.setString(VariableScope.Global, "PHP_SELF",
				scriptName, 0);
		variableService.setArray(VariableScope.Global, "argv", xargs,
				0);
		variableService.setInteger(VariableScope.Global, "argc",
				xargs.count(false), 0);

		try {
		ScriptResults results = runtimeManager.executeScriptResults(scriptName);
		// exit(n) hands n back as the return value: the status the program ends with.
		if (results.getReturnValue() instanceof Number) {
			exitStatus = ((Number) results.getReturnValue()).intValue();
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object [] inserts = {scriptName};
			LOGGER.log(SAPILevel.DEBUG, "5506.1", inserts);
		}
		} finally {
		// The request is ended before the runtime is disposed.
		runtimeManager.endRequest();
		}
		runtimeManager.dispose();
	}
}
