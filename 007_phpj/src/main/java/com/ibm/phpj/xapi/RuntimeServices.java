package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.SessionService;

import java.util.ResourceBundle;

/**
 * The RuntimeServices interface provides access to core runtime services and helpers.
 * 
 *
 */
public interface RuntimeServices {

	/**
	 * Raises a wrong parameter count error.
	 */
	public void wrongParameterCount();
	
	/**
	 * Raise an internal runtime engine error.
	 * @param level
	 * @param message
	 */
	public void raiseError(XAPIErrorType level, String message);
	
	/**
	 * Raise an internal runtime engine error
	 * @param level
	 * @param bundle
	 * @param issue
	 * @param args
	 */
	public void raiseError(XAPIErrorType level, ResourceBundle bundle, String issue, Object [] args);


	
	/**
	 * Raise an internal code error.
	 * @param functionName
	 * @param paramName
	 * @param value
	 * @param level
	 * @param bundle
	 * @param issue
	 * @param args
	 */
	public void raiseDocRefError(String functionName, String paramName, String value, XAPIErrorType level, ResourceBundle bundle, String issue, Object [] args);
	
	/**
	 * Raises a documentation reference warning.
	 * @param functionName
	 * @param paramName
	 * @param value
	 * @param level
	 * @param message
	 */
	public void raiseDocRefError(String functionName, String paramName, String value, XAPIErrorType level, String message);

	/**
	 * Get a handle to the runtime manager
	 * @return RuntimeManager
	 */
	public RuntimeManager getRuntimeManager();
	
	/**
	 * Returns a handle to the environment service
	 * @return EnvironmentService
	 */
	public EnvironmentService getEnvironmentService();
	
	/**
	 * Returns a handle to the error service
	 * @return ErrorService
	 */
	public ErrorService getErrorService();
	
	/**
	 * Returns a handle to the variable service
	 * @return VariableService
	 */
	public VariableService getVariableService();

	/**
	 * Returns a handle to the configuration service
	 * @return ConfigurationService
	 */
	public ConfigurationService getConfigurationService();
	
	/**
	 * Returns a handle to the output service
	 * @return OutputService
	 */
	public OutputService getOutputService();
	
	/**
	 * Returns the InvocationService for the environment.
	 * @return InvocationService
	 */
	public InvocationService getInvocationService();
	
	/**
	 * Returns the resource service
	 * @return ResourceService
	 */
	public ResourceService getResourceService();
	
	/**
	 * Returns the ExtensionManager for the environment.
	 * @return ExtensionManager
	 */
	public ExtensionManager getExtensionManager();

	/**
	 * Returns the ObjectClassService for the environment.
	 * @return ObjectClassService
	 */
	public ObjectClassService getObjectClassService();
	
	/**
	 * Gets the stream service.
	 * @return StreamService
	 */
	public StreamService getStreamService();
	
	/**
	 * Gets the session service.
	 * @return SessionService
	 */
	public SessionService getSessionService();
	
	/**
	 * Gets the locale service.
	 * @return LocaleService
	 */
	public LocaleService getLocaleService();
	
	/**
	 * Gets the autoload service.
	 * @return AutoloadService
	 */
	public AutoloadService getAutoloadService();
	
	/**
	 * Return the logging service.
	 * @return LoggingService
	 */
	public LoggingService getLoggingService();
	
}
