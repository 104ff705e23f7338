/*
 * Bundles the per-runtime XAPI services that extensions reach through one object. The constructor
 * keeps the extension manager, resource service and configuration service it is given, and builds
 * the others itself, passing each one this object and the interpreter. Error-raising calls are
 * forwarded to the error service. Nearly every accessor first runs the interpreter's thread check
 * inside an assert, so the check only runs when assertions are enabled; getRuntimeManager skips
 * it.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.xapi.output.impl.OutputServiceImpl;
import com.ibm.p8.engine.xapi.reflection.impl.ObjectClassServiceImpl;
import com.ibm.p8.engine.xapi.session.impl.SessionServiceImpl;
import com.ibm.p8.engine.xapi.streams.impl.StreamServiceImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.SessionService;
import com.ibm.phpj.xapi.AutoloadService;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.LocaleService;
import com.ibm.phpj.xapi.LoggingService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.util.ResourceBundle;
import java.util.logging.Logger;

@SuppressWarnings("all")
public final class RuntimeServicesImpl implements RuntimeServices {
	
	/**
	 * Taken from the interpreter and used by every assert in this class to confirm the caller is
	 * on the runtime's thread.
	 */
	private final ThreadCheck threadCheck;
	private final ObjectClassService objectClassService;
	private final ExtensionManager extensionManager;
	private final RuntimeInterpreter runtimeInterpreter;
	private final ConfigurationService configurationService;
	private final VariableService variableService;
	private final OutputService outputService;
	private final InvocationService invocationService;
	private final ErrorService errorService;
	private final ResourceService resourceService;
	private final EnvironmentService environmentService;
	private final StreamService streamService;
	private final SessionService sessionService;
	private final LocaleService localeService;
	private final AutoloadService autoloadService;
	/**
	 * Declared with the implementation type, while the getter returns it as the LoggingService
	 * interface.
	 */
	private final LoggingServiceImpl loggingService;
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * The extension manager, resource service and configuration service come from the caller and
	 * are returned unchanged by their getters; all other services are built below.
	 */
	public RuntimeServicesImpl(ExtensionManager extensions, RuntimeInterpreter interpr, ResourceService service, ConfigurationService configuration)
	{		
		threadCheck = interpr.getThreadCheck();
		extensionManager = extensions;
		resourceService = service;
		configurationService = configuration;
		
		this.runtimeInterpreter = interpr;
		
		// instantiate services
		this.variableService = new VariableServiceImpl(this, runtimeInterpreter);
		// Each service receives this before the constructor finishes, so while one service is
		// being built, the fields for services created after it are still null. Keep the creation
		// order in mind if a service constructor starts using its siblings.
		this.environmentService = new EnvironmentServiceImpl(this, runtimeInterpreter);
		this.outputService = new OutputServiceImpl(this, runtimeInterpreter);
		this.errorService = new ErrorServiceImpl(this, runtimeInterpreter);
		this.invocationService = new InvocationServiceImpl(this, runtimeInterpreter);
		this.objectClassService = new ObjectClassServiceImpl(this, runtimeInterpreter);
		this.streamService = new StreamServiceImpl(this, runtimeInterpreter);
		this.sessionService = new SessionServiceImpl(this, runtimeInterpreter);
		this.localeService = new LocaleServiceImpl(this, runtimeInterpreter);
		this.autoloadService = new AutoloadServiceImpl(this, runtimeInterpreter);
		this.loggingService = new LoggingServiceImpl(this, runtimeInterpreter);
				
		// Guarded by isLoggable so the debug message is only sent when that level is enabled.
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			LOGGER.log(SAPILevel.DEBUG, "5546");
		}
	}

	/**
	 * Forwarded unchanged to the error service's wrongArgumentCount.
	 */
	public void wrongParameterCount() 
	{
		// Because the check sits inside assert, it must return a boolean and costs nothing when
		// assertions are disabled; a failing check raises AssertionError only with assertions on.
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		errorService.wrongArgumentCount();
	}

	/**
	 * The two raiseError overloads differ only in whether the message is looked up by key in a
	 * resource bundle with inserts or given as ready text; both go straight to the error service.
	 */
	public void raiseError(XAPIErrorType type, ResourceBundle messageBundle, String messageKey, Object[] inserts) 
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		errorService.raiseError(type, messageBundle, messageKey, inserts);		
	}

	public void raiseError(XAPIErrorType type, String message) 
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		errorService.raiseError(type, message);
	}
		
	/**
	 * The doc-reference overloads pass the reference and both parameter strings through in the
	 * same order to the error service.
	 */
	public void raiseDocRefError(String docRef, String firstParam, String secondParam, XAPIErrorType type, ResourceBundle msgBundle, String messageKey, Object[] inserts)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		errorService.raiseDocRefError(docRef, firstParam, secondParam, type, msgBundle, messageKey, inserts);
	}
		
	public void raiseDocRefError(String docRef, String firstParam, String secondParam, XAPIErrorType type, String msg)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		errorService.raiseDocRefError(docRef, firstParam, secondParam, type, msg);
	}
	
	/**
	 * Each getter returns the same instance for the life of this object, since every service field
	 * is final.
	 */
	public ErrorService getErrorService()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.errorService;
	}

	public VariableService getVariableService()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.variableService;
	}

	/**
	 * Returns the configuration service supplied to the constructor, not one created here.
	 */
	public ConfigurationService  getConfigurationService() 
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return configurationService;
	}

	public InvocationService  getInvocationService()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return invocationService;
	}

	public OutputService getOutputService()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.outputService;
	}

	public ResourceService  getResourceService()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return resourceService;
	}

	public ExtensionManager getExtensionManager() 
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return extensionManager;
	}

	public EnvironmentService getEnvironmentService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return environmentService;
	}

	public ObjectClassService getObjectClassService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return objectClassService;
	}

	public StreamService getStreamService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.streamService;
	}

	/**
	 * Implements the XAPI method
	 */
	public RuntimeManager getRuntimeManager() {
		// no calling thread check here
		return this.runtimeInterpreter.getRuntimeManager();
	}

	/**
	 * Implements the XAPI method
	 */
	public SessionService getSessionService() {
		// Like the other accessors it asserts the thread, unlike getRuntimeManager above, which
		// reads straight from the interpreter.
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.sessionService;
	}

	/**
	 * Implements the XAPI method
	 */
	public LocaleService getLocaleService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.localeService;
	}

	/**
	 * Implements the XAPI method
	 */
	public AutoloadService getAutoloadService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.autoloadService;
	}
	
	/**
	 * Implements the XAPI method
	 */
	public LoggingService getLoggingService() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return this.loggingService;
	}
}
