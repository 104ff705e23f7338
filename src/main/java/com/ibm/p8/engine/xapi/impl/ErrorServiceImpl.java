package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.HandlingType;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.XAPIErrorType;

import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class adapts ErrorService onto the interpreter's PHPErrorHandler. Apart from
 * getFormattedMessage, each method asserts that it is called on the runtime's thread.
 */
public final class ErrorServiceImpl implements ErrorService {

    // private state
    private ThreadCheck            threadCheck;
    private RuntimeInterpreter     runtimeInterpreter;
    private PHPErrorHandler        errorHandler;
    
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
    
    public ErrorServiceImpl(RuntimeServices services, RuntimeInterpreter interpreter) {
        this.threadCheck = interpreter.getThreadCheck();
        this.runtimeInterpreter = interpreter;
        // This cached handler is used only by getMessageFromBundle. Every other method asks the
        // interpreter for its current handler on each call.
        this.errorHandler = interpreter.getErrorHandler();
    }
    
    /**
     * Raise an error for incorrect # of args passed to a function. 
     */
    public void wrongArgumentCount() {
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        // The standard wrong-parameter-count error is produced by the internal library helper for
        // the current interpreter.
        BaseInternalLibrary.wrongParameterCount(runtimeInterpreter);
    }
    
    /**
     * Raise an error
     * 
     * @param type   Error type (NOTICE, FATAL, WARNING, etc)
     * @param msg    String of error
     */
    public void raiseError(XAPIErrorType type, String msg) {

        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        // The XAPI error type is mapped to the engine's integer error constant before it is
        // raised.
        int errorType = TypeConvertor.getErrorType(type);
        runtimeInterpreter.getErrorHandler().raiseError(errorType, msg); 
    }
    
    public void raiseError(XAPIErrorType type, ResourceBundle msgBundle, String msgKey, Object[] inserts)
    {
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      int errorType = TypeConvertor.getErrorType(type);
      // The bundle-based variant goes through the interpreter's raiseExecError rather than calling
      // the error handler directly like the string variant above.
      runtimeInterpreter.raiseExecError(errorType, msgBundle,
                                        msgKey, inserts);
    }
    
    /**
     * Raise an error
     * 
     * @param docRef       Documentation link
     * @param firstParam   First PHP system string parameter
     * @param secondParam  Second PHP system string parameter
     * @param type         Error type (NOTICE, FATAL, WARNING, etc)
     * @param msgBundle    Resource bundle to retrieve message from
     * @param msgKey       Bundle key corresponding to desired message
     * @param inserts      Insert objects for formatting of message
     */
    public void raiseDocRefError(String docRef,
                                 String firstParam,
                                 String secondParam,
                                 XAPIErrorType type,
                                 ResourceBundle msgBundle,
                                 String msgKey,
                                 Object[] inserts) {

      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      int errorType = TypeConvertor.getErrorType(type);
      runtimeInterpreter.getErrorHandler().raiseDocRef(docRef,
                                                       firstParam,
                                                       secondParam,
                                                       errorType,
                                                       msgBundle,
                                                       msgKey,
                                                       inserts);
      
    }
    
    /**
     * Raise an error, with pre-formatted message
     * 
     * @param docRef       Documentation link
     * @param firstParam   First PHP system string parameter
     * @param secondParam  Second PHP system string parameter
     * @param type         Error type (NOTICE, FATAL, WARNING, etc)
     * @param msg          Pre-formatted message
     */
    public void raiseDocRefError(String docRef,
                                 String firstParam,
                                 String secondParam,
                                 XAPIErrorType type,
                                 String msg)
    {
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      int errorType = TypeConvertor.getErrorType(type);
      runtimeInterpreter.getErrorHandler().raiseDocRef(docRef,
                                                       firstParam,
                                                       secondParam,
                                                       errorType, 
                                                       msg);
    }


    /** Set the error reporting level for this request
     *  
     *  @param type type to set
     *  @param accessLevel access level of setting
     */
    public void setErrorReportingLevel(int type, ConfigurationAccess accessLevel) {
        
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
            
        // The guard avoids building the inserts array when debug logging is off. The same pattern
        // is used in each setter below.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = new Object[] {type};
          LOGGER.log(SAPILevel.DEBUG, "4007", inserts);
        }
        
        // accessLevel is forwarded unchanged, and this class makes no access check of its own.
        runtimeInterpreter.getErrorHandler().setErrorReportingLevel(type, accessLevel);
    }
    
    /** Get the current the error reporting level for this request
     *  
     *  @return current error reporting level
     */
    public int getErrorReportingLevel() {

        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        return runtimeInterpreter.getErrorHandler().getErrorReportingLevel();
    }
    
    /**
     * Set the handling mode to use for runtime errors
     *
     * @param handlingType type of handling to use when an error occurs
     * @param execeptionClass exception class name to use with the handling type
     */
    public void setErrorHandlingMode(XAPIErrorHandlingType handlingType, String execeptionClass) {

        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        HandlingType errorHandlingType = TypeConvertor.getErrorHandling(handlingType);
        // The class name is wrapped as a NameString because the handler takes engine names, not
        // raw Strings.
        NameString nameString = new NameString(execeptionClass);
        runtimeInterpreter.getErrorHandler().setErrorHandlingMode(errorHandlingType, nameString);
    }
    
    /**
     * Get the handling mode to use for runtime errors
     * @return the handling mode
     */
    public XAPIErrorHandlingType getErrorHandlingMode() {

        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
          HandlingType handlingType = runtimeInterpreter.getErrorHandler().getErrorHandlingMode();
          // This is the reverse of the mapping in setErrorHandlingMode and converts the engine
          // handling type back to the XAPI type.
          return (TypeConvertor.getErrorHandling(handlingType));
    }

    /**
     * set log_errors config option
     */
    public void setLogErrors(boolean onOff, ConfigurationAccess accessLevel) {

        assert(threadCheck.assertableCheckCallingThreadAndRuntime());

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = new Object[] {onOff};
          LOGGER.log(SAPILevel.DEBUG, "4008", inserts);
        }
        runtimeInterpreter.getErrorHandler().setLogErrors(onOff, accessLevel);
      
     }

    /**
     * Get setting for log_errors config option
     */
    public boolean isLogErrors() {

  
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        return (runtimeInterpreter.getErrorHandler().isLogErrors());
    }
  
    /**
     * set display_errors config option
     */
    public void setDisplayErrors(boolean onOff, ConfigurationAccess accessLevel) {
      
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = new Object[] {onOff};
          LOGGER.log(SAPILevel.DEBUG, "4009", inserts);
        }
        runtimeInterpreter.getErrorHandler().setDisplayErrors(onOff, accessLevel);
      
    }

    /**
     * Get setting for display_errors config option
     */
    public boolean isDisplayErrors()
    {
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        return (runtimeInterpreter.getErrorHandler().isDisplayErrors());
    }
        
    /**
     * set html_errors config option
     */
    public void setHtmlErrors(boolean onOff, ConfigurationAccess accessLevel) {
        
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] inserts = new Object[] {onOff};
        LOGGER.log(SAPILevel.DEBUG, "4010", inserts);
      }
      runtimeInterpreter.getErrorHandler().setHtmlErrors(onOff, accessLevel);
      
    }

    /**
     * Get setting for html_errors config option
     */
    public boolean isHtmlErrors()
    {
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      return (runtimeInterpreter.getErrorHandler().isHtmlErrors());
    }

    /**
    * set ignore_repeated_errors config option
    */
    public void setIgnoreRepeatedErrors(boolean onOff, ConfigurationAccess accessLevel) {
      assert(threadCheck.assertableCheckCallingThreadAndRuntime()); 
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] inserts = new Object[] {onOff};
        LOGGER.log(SAPILevel.DEBUG, "4011", inserts);
      }
      runtimeInterpreter.getErrorHandler().setIgnoreRepeatedErrors(onOff, accessLevel);
    }

    /**
     * Get setting for ignore_repeated_errors config option
     */
    public boolean isIgnoreRepeatedErrors()
    {
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      return (runtimeInterpreter.getErrorHandler().isIgnoreRepeatedErrors());
    }

    /**
    * set ignore_repeated_source config option
    */
    public void setIgnoreRepeatedSource(boolean onOff, ConfigurationAccess accessLevel) {
        
      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] inserts = new Object[] {onOff};
        LOGGER.log(SAPILevel.DEBUG, "4012", inserts);
      }
      runtimeInterpreter.getErrorHandler().setIgnoreRepeatedSource(onOff, accessLevel);
    }

    /**
     * Get setting for ignore_repeated_source config option
     */
    public boolean isIgnoreRepeatedSource()
    {

      assert(threadCheck.assertableCheckCallingThreadAndRuntime());
      return (runtimeInterpreter.getErrorHandler().isIgnoreRepeatedSource());
    }

    /**
     * Access to a formatted message for a resource bundle
     *  
     * @param bundle           resource bundle containing messages
     * @param msgKey           key for message
     * @param inserts          insert parameter array
     */
    public String getFormattedMessage(ResourceBundle bundle, String msgKey, Object[] inserts) {
         // Unlike the other methods, this makes no thread assertion before reaching the handler.
         return runtimeInterpreter.getErrorHandler().getFormattedMsg(bundle, msgKey, inserts);
    }

    /**
     * Get an unformatted message from the given resource bundle.
     * 
     * @param bundle          resource bundle to read from
     * @param key             key of message
     * @return message from the resource bundle
     */
    public String getMessageFromBundle(ResourceBundle bundle, String key) {
      
        assert(threadCheck.assertableCheckCallingThreadAndRuntime());
        // This uses the handler captured at construction, not
        // runtimeInterpreter.getErrorHandler(). If the interpreter swaps handlers, this method and
        // the others can reach different handlers.
        return (errorHandler.getUnformattedMsg(bundle, key));
    }
}
