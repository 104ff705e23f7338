package com.ibm.p8.sapi.cics;

import com.ibm.cics.server.AbendException;
import com.ibm.cics.server.Channel;
import com.ibm.cics.server.CicsConditionException;
import com.ibm.cics.server.Container;
import com.ibm.cics.server.HttpRequest;
import com.ibm.cics.server.HttpResponse;
import com.ibm.cics.server.InvalidRequestException;
import com.ibm.cics.server.NonHttpDataException;
import com.ibm.cics.server.Task;
import com.ibm.p8.sapi.utils.SAPIUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.sapi.RuntimeFactory;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICommand;
import com.ibm.phpj.sapi.SAPIException;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * CICS handler implementing SAPICommand for CICS HTTP requests
 * 
 * The CicsHandler is used to process web requests received through CICS' native web support.
 * CICS invokes the main() method, which reads the DFHFUNCTION container to decide whether to
 * process a request or handle an error. A request is processed by running the configured PHP
 * script through the runtime and putting the response back into the channel's containers.
 * 
 * @see SAPICommand
 * 
 */
public class CicsHandler implements SAPICommand {

	/** CICS Web SAPI pretty name
	 */
	public static final String CICS_WEB_SAPI_PRETTY_NAME = "CICS Web Support";

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
    private static final String CICS_WEB_SAPI_NAME = "cics";

    // EBCDIC line and new line
	private static final int EBCDIC_LINE_FEED = 0x25;
	private static final int EBCDIC_NEW_LINE = 0x15;

	private static final String STATUS_CONTAINER = "DFHHTTPSTATUS";
    private static final String RESPONSE_BODY_CONTAINER = "DFHRESPONSE";
    private static final String CONTENT_TYPE_CONTAINER = "DFHMEDIATYPE";
    private static final String ERROR_CONTAINER = "DFHERROR";
    
    // status sent to the caller when the request ends in an error
	private static final String HTTP_500_STATUS = "HTTP/1.1 500 Internal Server Error";

	// error messages for sending errors back to client on 500 etc.
	private static final String ERROR_MESSAGES = "com.ibm.p8.sapi.cics.SapiErrorMessages";
	private static ResourceBundle errorBundle = null;
	
	/**
	 * Created during class initialisation, so the PHP runtime is built once per JVM and shared by
	 * every request that main() dispatches; the per-request state lives in currentRequest, which
	 * each processRequest() call replaces.
	 */
	private static final CicsHandler CTS = new CicsHandler();

	// Created and configured by initRuntime() in the constructor
	private RuntimeManager runtimeManager = null;
	
	// The CTS singleton initializes these at startup and reuses these.
	private SapiCallbacks sapiCallbacks;
	private SuperGlobalResolver superGlobalResolver;

	/**
	 * Replaced at the start of every processRequest(); the callbacks, resolver and helper methods
	 * all read the request through this one field.
	 */
	private PhpRequest currentRequest;

	/**
	 * Private constructor for singleton pattern
	 * Initialise the runtime and the callbacks
	 */
	private CicsHandler() {
		// initRuntime() must run first: the callbacks below are registered on the manager it
		// returns, and both helpers receive this before the constructor has finished.
		runtimeManager = initRuntime();
		sapiCallbacks = new SapiCallbacks(this);
		superGlobalResolver = new SuperGlobalResolver(this);
		runtimeManager.setSAPICallbacks(sapiCallbacks);
	}

	/**
	 * Singleton accessor for the CTS itself.
	 * 
	 * @return The CicsHandler singleton
	 */
	public static CicsHandler getInstance() {
		return CTS;
	}

	/**
	 * Accessor for the current request information
	 * @return PhpRequest The current request information
	 */
	public PhpRequest getCurrentRequest() {
		return currentRequest;
	}
	
	/**
	 * Accessor for the runtime manager.
	 * @return The runtime manager.
	 */
	public RuntimeManager getRuntimeManager() {
		return runtimeManager;
	}

	/**
	 * CICS will invoke the main method upon receiving a request. We first
	 * obtain the task and check the "DFHFUNCTION" container to determine the action we need
	 * to take (process the request, handle a error...)
	 * 
	 * @param args Unused
	 */
	public static void main(String[] args) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "3147", new Object[0]);
		}
		
		Task task = Task.getTask();
		Channel channel = task.getCurrentChannel();
		String function = null;

		// Now we check the 'DFHFUNCTION' container to see 
		// what function we need to perform
		try {
			Container functionContainer = channel
					.getContainer("DFHFUNCTION");
			// Trimmed so that padding or whitespace around the function name does not stop the
			// exact matches below.
			function = new String(functionContainer.get()).trim();
		} catch (CicsConditionException e) {
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3174", new Object[] {e});
			}
			// Without the function name there is no way to tell what CICS asked for, so nothing is
			// written to the channel.
			return;
		} 

		String path;

		// set up function for the CicsHandler instance to perform (currently
		// PROCESS-REQUEST, or HANDLER-ERROR)
		if ("PROCESS-REQUEST".equals(function)) {
			try {
				// try to process it, trap any errors not already handled
				CTS.processRequest(task, channel);
			} catch (Throwable t) {
				// If abend is being thrown again, don't do anything
                if (t instanceof AbendException) {
                    // Rethrown unchanged so the abend already raised keeps its own code rather
                    // than being replaced by UNCAUGHT_ABEND.
                    throw (AbendException) t;
                }
                // if something unexpected is going on, abend
                cicsAbend(t, CicsHandlerAbendCodes.UNCAUGHT_ABEND);
            }
		} else if ("HANDLER-ERROR".equals(function)) {
			// if CICS sends away an error to us
			// send error to the handleError method
			CTS.handleError(task, channel);
		} else {
			// An unrecognised function is only logged; the path is looked up only when INFO
			// logging is on.
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				try {
					path = HttpRequest.getHttpRequestInstance().getPath();
				} catch (InvalidRequestException e) {
					path = "(Can't get path: " + e.getMessage() + ")";
				}
				LOGGER.log(SAPILevel.INFO, "3173", new Object[] {path, function});
			}
		}
	}

	/**
	 * Processes the current CICS HTTP request: configures a PhpRequest from the
	 * handler parameters, wires up the request input and the response output,
	 * runs the PHP script and sends the response back through the channel.
	 * 
	 * @param task CICS task from the main method
	 * @param channel CICS channel from the main method
	 */
	public void processRequest(Task task, Channel channel) {
		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			LOGGER.log(SAPILevel.INFO, "3171", new Object[0]);
		}
		// stamp the start time for the timing log entries below
		long beginTime = System.nanoTime();

		HttpRequestWrapper httpRequest; // Wrapper for the CICS HTTP request
		String phpHandlerConfig = null;
		
		// Get the CICS request object using getHttpRequestInstance()
		httpRequest = new HttpRequestWrapper(HttpRequest.getHttpRequestInstance());

		//Now that we have a request identified we can pass it to our PHP request object.
		currentRequest = new PhpRequest(httpRequest);
		
		// get the handler parameters
		phpHandlerConfig = getHandlerConfig(task, channel);
		
		try {
			// BadPrefixException must be caught before Exception; a bad prefix produces a 500 page
			// for the client instead of an abend.
			currentRequest.configure(phpHandlerConfig);
		} catch (BadPrefixException e) {
			handleBadPrefix(channel, e);
			return;
		} catch (Exception e) {
			cicsAbend(e, CicsHandlerAbendCodes.PHP_REQUEST_CONFIGURATION_ABEND);
			return;
		}
		
		// Get the input stream for PHP POST processing
        // TODO:  Can we assume that the web request data will encode properly? What will it encode to?
        //        We may need to have indicators to the POST data that it uses CP819 or UTF8, and not our
        //        normal set (which may be EBCDIC based), so we need to have a notification based on the 
        //        incoming content type??
		try {
			// The whole request body is read into memory and exposed to the runtime as a
			// registered stream for POST processing.
			byte [] content = httpRequest.getContent();
			ByteArrayInputStream inputbytes = new ByteArrayInputStream(content);
			SAPIInputStream sapiInput = new SAPIInputStream(runtimeManager.getRuntimeServices());
			sapiInput.setInputStream(inputbytes);
			runtimeManager.getRuntimeServices().getResourceService().registerFileStreamType(sapiInput);
			currentRequest.setInputStream(sapiInput);
		} catch (CicsConditionException e) {
			cicsAbend(e, CicsHandlerAbendCodes.REQUEST_INPUT_ABEND);
		} catch (NonHttpDataException e) {
			cicsAbend(e, CicsHandlerAbendCodes.REQUEST_INPUT_ABEND);
		}
		
		RuntimeServices runtimeServices = runtimeManager.getRuntimeServices();
		OutputService outputService = runtimeServices.getOutputService();
		// Script output is written into the current request's body buffer,
		// which sendResponse() later puts into the response container.
		outputService.setOutputStream(currentRequest.getBodyOutputStream());

		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			Object[] inserts = {System.nanoTime() - beginTime};
			LOGGER.log(SAPILevel.INFO, "3162", inserts);
		}

		try {
			// The runtime calls back into doExecuteCommand() with this handler; userData is passed
			// as null.
			runtimeManager.executeCommand(this, null);
		} catch (SAPIException e) {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object[] inserts = {e};
				LOGGER.log(SAPILevel.INFO, "3149.3", inserts);
			}
			// The runtime manager throws this if there's a catastrophic issue
			// with the SAPI module.  Log the exception and abend the current CICS task.
			cicsAbend(e, CicsHandlerAbendCodes.EXECUTE_ABEND);
		}

		try {
			// Pass the response back out to the client.
			sendResponse(channel);
		} catch (CicsConditionException e) {
			cicsAbend(e, CicsHandlerAbendCodes.SEND_RESPONSE_ABEND);
		}
		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			Object[] inserts = {System.nanoTime() - beginTime};
			LOGGER.log(SAPILevel.INFO, "3165", inserts);
		}
	}

	/**
	 * Called when CICS reports an error for this handler. Rolls back the task
	 * if possible and returns a 500 error page to the client.
	 * 
	 * @param Task cics task from the main method
	 * @param Channel cics channel from the main method
	 */
	private void handleError(Task task, Channel channel) {
		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			String path;
			try {
				path = HttpRequest.getHttpRequestInstance().getPath();
			} catch (InvalidRequestException e) {
				path = "(Can't get path: " + e.getMessage() + ")";
			}
			LOGGER.log(SAPILevel.INFO, "3172", new Object[] {path});
		}
		
		try {
			String errorMessage = "<h1>" + getErrorMessages().getString("Http500") + "</h1><br/>" + getErrorMessages().getString("ErrorEncountered") + "<br/>";
			
			// Try to rollback the transaction.
			try {
				// A failed rollback does not stop the error page; the outcome is only reported in
				// the message text.
				task.rollback();
				errorMessage = errorMessage + getErrorMessages().getString("RolledBack");
			} catch (CicsConditionException e) {
				errorMessage = errorMessage + getErrorMessages().getString("NotRolledBack");
			}
			
			// Add the HTTP status code to the response
			Container cstatus = channel.createContainer(STATUS_CONTAINER);
			cstatus.put(HTTP_500_STATUS);
			
			// Add the media type for html (the error page we're returning).
			Container cmediatype = channel.createContainer(CONTENT_TYPE_CONTAINER);
			cmediatype.put("text/html");
			
			// Now the container for any error processing.
			Container cerror = channel.getContainer(ERROR_CONTAINER);
			byte [] errorBytes = cerror.get();
			// if there's an abend code after the first four bytes, add it to the
			// error page that is sent back to the client.
			if (errorBytes.length > 4) {
				// The first four bytes of DFHERROR are skipped; the rest is decoded with the
				// platform default charset. For example, a 10-byte container yields a 6-character
				// abend code.
				String abendCode = new String(errorBytes, 4, errorBytes.length - 4);
				if (LOGGER.isLoggable(SAPILevel.INFO)) {
					LOGGER.log(SAPILevel.INFO, "3176", new Object[] {abendCode, errorBytes});
				}
				errorMessage = errorMessage + "<br/>" + getErrorMessages().getString("AbendCode") + abendCode;
			}
			
			// write the error message to the response container (DFHRESPONSE)
			Container cresp = channel.getContainer(RESPONSE_BODY_CONTAINER);
			cresp.put(errorMessage.getBytes());
			
			// Removed only after the error page is in place; any exception in this block is just
			// logged, so containers created before it stay on the channel.
			channel.deleteContainer(ERROR_CONTAINER);
		} catch (Exception e) {
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3175", new Object[] {e});
			}
		}
	}
	
	/** 
	 * Implementation of the core CicsHandler loop.
	 */
    public void doExecuteCommand(RuntimeManager runtimeManager, Object userData) throws SAPIException {
		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			LOGGER.log(SAPILevel.INFO, "3146", new Object[] {currentRequest.getFullScriptName()});
		}
		// startRequest() and endRequest() are always paired: the finally block below ends the
		// request on every path, including a rethrown exception.
		runtimeManager.startRequest();
		try {
			VariableService variableService = this.runtimeManager.getRuntimeServices().getVariableService();
			// Registered after startRequest() so that _ENV and _SERVER are resolved on demand for
			// this request.
			variableService.set(VariableScope.SuperGlobal, "_ENV", superGlobalResolver, 0);
			variableService.set(VariableScope.SuperGlobal, "_SERVER", superGlobalResolver, 0);

			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object[] inserts = {currentRequest.getFullScriptName()};
				LOGGER.log(SAPILevel.INFO, "5505.1", inserts);
			}
			runtimeManager.executeScript(currentRequest.getFullScriptName());
			try {
				// TODO:  look at REST filename and change to not hardcode resources
				if (currentRequest.getResourceName() != null) {
					dispatchToRestfulHandler();
				}
			} catch (Throwable t) {
				runtimeManager.processThrowable(t);
			}
		} catch (SAPIException exception) {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "3150", new Object[] {currentRequest.getFullScriptName(), exception.getExceptionCode().name()});
			}
			switch (exception.getExceptionCode()) {
			case ErrorRaised:
				// an uncaught PHP error has occurred and the request must be rolled back.
				handleScriptError();
				break;
			case ScriptNotFound:
                handleScriptNotFound();
                break;
			// Any other exception code goes back to processRequest(), which abends the task with
			// EXECUTE_ABEND.
			default:
				throw exception;
			}
		}
		finally {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "3158", new Object[] {currentRequest.getFullScriptName()});
			}
			runtimeManager.endRequest();
		}
	}

	/**
	 * Handle retrieval of the handler parameter list (DFH-HANDLERPLIST) that CICS
	 * passes in when it receives an http request from the client.
	 * @param Task A reference to the cics task (unused)
	 * @param Channel A reference to the current channel
	 * @return The handler parameters from the plist (can be null)
	 */
	private String getHandlerConfig(Task t, Channel channel) {
		String phpHandlerConfig = null;
		
		try {
			// Container holding the parameters for the handler.
			Container handler_parms = channel
					.getContainer("DFH-HANDLERPLIST");
		
			byte[] cbytes = handler_parms.get();
			phpHandlerConfig = new String(cbytes);
		} catch (CicsConditionException e) {
			// If the container cannot be read and cicsAbend() returns because no task exists, the
			// result stays null.
			cicsAbend(e, CicsHandlerAbendCodes.GET_CONFIG_ABEND);
		} 
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {phpHandlerConfig};
			LOGGER.log(SAPILevel.DEBUG, "3148", inserts);
		}
		return phpHandlerConfig;
	}

	/**
	 * Our 404 error handling - the client asked for something we don't have in our web pool.
	 */
	private void handleScriptNotFound() {
		currentRequest.setResponseStatus(404);
		String errorMessage = "<h1>" + getErrorMessages().getString("Http404") + "</h1><br/>"
			+ getErrorMessages().getString("ScriptNotFound") + escapeHtml(currentRequest.getScriptName());
		
		// write the error message to the response body in the runtime encoding
		String runtimeEncoding = this.runtimeManager.getRuntimeServices().getEnvironmentService().getRuntimeEncoding();
		try {
			// Written in the runtime encoding, the same encoding as script output, so
			// sendResponse() treats it like any other body.
			currentRequest.getBodyOutputStream().write(errorMessage.getBytes(runtimeEncoding));
		} catch (Exception e) {
			cicsAbend(e, CicsHandlerAbendCodes.NOTIFY_SCRIPT_NOT_FOUND_ABEND);
		}
	}


	/**
	 * Process a script error, which, when it hits here, means we can't get it to
	 * finish, so we're rolling back the transaction.
	 * 
	 */
	private void handleScriptError() {
		try {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "3170", new Object[0]);
			}
			// Rolls back the task's recoverable changes; only InvalidRequestException is turned
			// into an abend here.
			Task.getTask().rollback();
		} catch (InvalidRequestException e) {
			cicsAbend(e, CicsHandlerAbendCodes.INVALID_REQUEST_ON_ROLLBACK);
		}
	}
	
	private void handleBadPrefix(Channel channel, BadPrefixException prefixException) {
		try {
			// Add the HTTP status code to the response
			Container cstatus = channel.createContainer(STATUS_CONTAINER);
			cstatus.put(HTTP_500_STATUS);
			
			Container cmediatype = channel.createContainer(CONTENT_TYPE_CONTAINER);
			cmediatype.put("text/html");
			
			// write the error message to the response container (DFHRESPONSE)
			Container cresp = channel.getContainer(RESPONSE_BODY_CONTAINER);
			// The exception text is escaped before being placed into the HTML page.
			String message = "<h1>" + getErrorMessages().getString("Http500") + "</h1><br/>" + escapeHtml(prefixException.getMessage());
			cresp.put(message.getBytes());
		} catch (CicsConditionException e) {
			cicsAbend(e, CicsHandlerAbendCodes.PHP_REQUEST_CONFIGURATION_ABEND);
		}		
	}

	/**
	 * Encodes plain text for inclusion in an HTML error page.
	 * @param text The text to encode (can be null)
	 * @return The encoded text, or null if text is null
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Five characters are replaced; for example a<b&'c becomes a&lt;b&amp;&#39;c. Any
			// other character is copied unchanged.
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This is how we enable REST.  The request is dispatched to the
	 * "on" + event name method of the PHP class named by the resource,
	 * after running its no-argument constructor.
	 */
	private void dispatchToRestfulHandler() {
		XAPIMethod phpMethod = null;
		XAPIClass phpClass = null;

		String phpClassName = currentRequest.getResourceName();
		ObjectClassService objectService = this.runtimeManager.getRuntimeServices().getObjectClassService();
		if (objectService.isClassDefined(phpClassName)) {
			phpClass = objectService.getXAPIClass(phpClassName);
		}
		if (phpClass == null) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3153", new Object[] { phpClassName });
			}
			return;
		}

		String eventName = (String) currentRequest.zget("/event/_name");
		// For example, an event name of GET selects the PHP method onGET.
		String phpMethodName = "on" + eventName;
		// Only the first method returned under that name is used.
		for (XAPIMethod candidate : phpClass.getMethodsByName(phpMethodName)) {
			phpMethod = candidate;
			break;
		}
		if (phpMethod == null) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3154", new Object[] { phpClassName, phpMethodName });
			}
			return;
		}

		XAPIObject phpObject = objectService.createObject(phpClass);
		RuntimeContext runtimeCtxt = objectService.createRuntimeContext(null, null);
		// TODO: Variables from script
		for (XAPIMethod phpConstructorMethod : phpClass.getConstructors()) {
			if (phpConstructorMethod.getArguments().length != 0) {
				continue;
			}
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3155", new Object[] { phpClass.getName() });
			}

			objectService.invokeMethod(phpConstructorMethod, phpObject, runtimeCtxt);
			break;
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			LOGGER.log(SAPILevel.DEBUG, "3156", new Object [] { phpClass.getName(), phpMethod.getName() });
		}
		// Uses the same runtime context as the constructor call above.
		objectService.invokeMethod(phpMethod, phpObject, runtimeCtxt);
	}

	/**
	 * Prepare the response information to be sent back to CICS as part of the channel -- this sets up the current containers,
	 * the response body based on the character set, etc.
	 * Everything here is sent back to the web client.
	 * @param channel A reference to the channel (for putting up containers)
	 * @throws CicsConditionException
	 */
	private void sendResponse(Channel channel)
			throws CicsConditionException {
		// set the http status from the PHP request
				
		Container cstatus = channel.createContainer(STATUS_CONTAINER);
		cstatus.put(currentRequest.getResponseStatusFull());
		
		// set the content type from the PHP request
		Container cmediatype = channel.createContainer(CONTENT_TYPE_CONTAINER);
		cmediatype.put(currentRequest.getResponseContentType());


		// write out the headers, looping through the key value pairs
		// from the PhpRequest, using the CICS HttpResponse object.
		HttpResponse hrs = new HttpResponse();

		for (Map.Entry<String, List<String>> header :  currentRequest.getResponseHeaders().entrySet()) {
			String headerName = header.getKey();
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3140", new Object[] {headerName, header.getValue()});
			}
			
			// Each value is written separately, so a header holding several values is sent as
			// several headers with the same name.
			for (String headerValue : header.getValue()) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = {headerName, headerValue};
					LOGGER.log(SAPILevel.DEBUG, "3139", inserts);
				}
				hrs.writeHeader(header.getKey(), headerValue);
			}
		}
		
		// write out the body
		byte[] outarray = currentRequest.getBodyOutputStream().toByteArray();
		
		if (outarray.length > 0) {
			// For text responses, EBCDIC new line characters are turned into line feeds.
			if (currentRequest.isResponseTextData()) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					LOGGER.log(SAPILevel.DEBUG, "3168", new Object[] {currentRequest.getResponseContentType()});
				}
				for (int i = 0; i < outarray.length; i++) {
					if (outarray[i] == EBCDIC_NEW_LINE) {
						outarray[i] = (byte)EBCDIC_LINE_FEED;
					}
				}
			}
			Container cresp = channel.getContainer(RESPONSE_BODY_CONTAINER);
			cresp.put(outarray);
		} else {
			// no output.  We can trust the application to respond with
			// a proper server code if necessary.
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "3177", new Object[] {currentRequest.getResponseContentType()});
			}
			// With no output the response container is deleted rather than left holding an empty
			// or stale body.
			Container container = channel.getContainer(RESPONSE_BODY_CONTAINER);
			if (container != null) {
				container.delete();
			}
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			// Decoded with the platform default charset; this is for the log only.
			String body = new String(outarray);
			String contentType = new String(cmediatype.get());
			String status = currentRequest.getResponseStatusFull();
			Object[] inserts = {body, contentType, status};
			LOGGER.log(SAPILevel.DEBUG, "3134", inserts);
		}
	}

	/**
	 * Locate the default configuration file and create the PHP runtime
	 * configured for the CICS SAPI.
	 * @return The runtime manager that has been created.
	 */
	private RuntimeManager initRuntime() {
		// - create a configuration service that represents the php.ini file
		String configurationFile = SAPIUtils.locateDefaultConfigurationFile();
		// All settings below must be applied before createRuntime(), which builds the runtime from
		// this configuration service.
		ConfigurationService configurationService = RuntimeFactory.createConfigurationService(configurationFile);
		// - query the configuration settings
		ConfigurationSettings configurationSettings = configurationService.getConfigurationSettings();

		// - configure the SAPI name, pretty name and output settings
		configurationSettings.setSAPIName(CICS_WEB_SAPI_NAME);
		// For example, CICS Web Support (x) when Version.getVersion() returns x.
		String sapiPrettyName = CICS_WEB_SAPI_PRETTY_NAME + " (" + Version.getVersion() + ")";
		configurationSettings.setSAPIPrettyName(sapiPrettyName);
		configurationSettings.setHtmlOutput(true);

		// - now create a runtime based on the configuration options set in configurationService
		runtimeManager = RuntimeFactory.createRuntime(configurationService, true);
		return runtimeManager;
	}

	/**
	 * Logs the failure and abends the current CICS task with the given abend code.
	 */
	public static void cicsAbend(Throwable cause, String abcode) {
		Task t = Task.getTask();
		// Without a task nothing is abended; the failure is only logged and printed, and control
		// returns to the caller, which carries on.
		if (t == null) {
			// if we can't actually get a task, we can't really talk to CICS.
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3157", new Object[] {abcode, cause});
			}
			System.err.println(CICS_WEB_SAPI_PRETTY_NAME + "can't get CICS Task.");
            return;
        }
		int resp2code;
		if (cause instanceof CicsConditionException) {
			resp2code = ((CicsConditionException)cause).getRESP2();
		} else {
			// It's some other throwable - signal that there's no code for the condition.
			resp2code = -1;
		}
		if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			LOGGER.log(SAPILevel.SEVERE, "3141", new Object[] {abcode, resp2code, cause});
		}
		System.err.println(CICS_WEB_SAPI_PRETTY_NAME + ": (resp2:" + resp2code + ") " + cause.getMessage());
		cause.printStackTrace();
		t.abend(abcode);
	}
	
	public static ResourceBundle getErrorMessages( ) {
		// Loaded on first use and then kept in the static field for all later calls.
		if (errorBundle == null) {
			errorBundle = ResourceBundle.getBundle(ERROR_MESSAGES);
		}
		return errorBundle;
	}

}
