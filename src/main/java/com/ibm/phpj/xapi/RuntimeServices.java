package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.session.SessionService;

import java.util.ResourceBundle;

/**
 * Interface to the runtime environment services.
 *
 */
public interface RuntimeServices
{
    /**
     * Send a message indicating the incorrect number of parameters.
     */
    void wrongParameterCount();
    
    /**
     * Raise an error.
     * 
     * Raise the error for the error type, using the specified message.
     * 
     * @param errorType
     * @param message
     */
    void raiseError(XAPIErrorType errorType,String message);

    /**
     * Raise an error.
     * 
     * Raise the error for the error type, using the specified message key and args.
     * 
     * @param errorType
     * @param messages The resource bundle for messages
     * @param messageKey The message key from the bundle.
     * @param messageInsertArgs The message arguments.
     */
    void raiseError(XAPIErrorType errorType,ResourceBundle messages,String messageKey,Object[] messageInsertArgs);
    
    /**
     * Raise an error.
     * 
     * Raise the error for the error type, using the specified message key and args.
     * 
     * @param functionName
     * @param parameterName
     * @param typeOfParameter
     * @param errorType
     * @param messages The resource bundle for messages
     * @param messageKey The message key from the bundle.
     * @param messageInsertArgs The message arguments.
     */
    void raiseDocRefError(String functionName,String parameterName,String typeOfParameter,XAPIErrorType errorType,ResourceBundle messages,String messageKey,Object[] messageInsertArgs);

    
    /**
     * Raise an error.
     * 
     * Raise the error for the error type, using the specified message.
     * 
     * @param functionName
     * @param parameterName
     * @param typeOfParameter
     * @param errorType
     * @param messageKey
     */
    void raiseDocRefError(String functionName,String parameterName,String typeOfParameter,XAPIErrorType errorType,String messageKey);

    /**
     * RuntimeManager.getRuntimeServices leads back to this object, so either one can reach the
     * other. The getters below return the individual services. ConfigurationService and
     * ObjectClassService both extend LifeCycleListener, so they also receive life cycle events.
     */
    RuntimeManager getRuntimeManager();

    EnvironmentService getEnvironmentService();

    ErrorService getErrorService();
    
    VariableService getVariableService();
    
    ConfigurationService getConfigurationService(); 
    
    OutputService getOutputService();
    
    InvocationService getInvocationService();
    
    /**
     * ResourceService and SessionService come from other packages, not com.ibm.phpj.xapi.
     */
    ResourceService getResourceService();
    
    ExtensionManager getExtensionManager();
    
    /**
     * Return the low level Object/Class service.
     * 
     * @return The low level Object/Class service.
     */
    ObjectClassService getObjectClassService();
    
    /**
     * Return the stream service.
     * 
     * @return The stream service.
     */
    StreamService getStreamService();
    
    /**
     * Return the session service.
     * 
     * @return The session service.
     */
    SessionService getSessionService();    

    /**
     * LocaleService and AutoloadService are reached in the same way as the other services.
     */
    LocaleService getLocaleService();
    
    /**
     * Return the Autoload Service.
     * 
     * @return The autoload service 
     */
    AutoloadService getAutoloadService();

    /**
     * Return the logging service.
     * @return LoggingService
     */
    LoggingService getLoggingService();
}
