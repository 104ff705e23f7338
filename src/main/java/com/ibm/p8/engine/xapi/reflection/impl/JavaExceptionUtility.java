package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Class for common utilities from reflection callbacks
 */
public class JavaExceptionUtility {

  /**
   * Not creatable
   */
  private JavaExceptionUtility() {

  }

  /**
   * Utility method for raising PHP Exceptions in case of Java Exceptions
   * 
   * @param exception
   */
  public static void throwException(Throwable exception) {
    // Only the direct cause is inspected. For reflection failures such as
    // InvocationTargetException, that is the exception the Java code threw. An ExceptionWrapper
    // cause is rethrown unchanged so the original PHP exception is not wrapped twice.
    Throwable cause = exception.getCause();
    // Check to see if a PHP exception wrapper has been created
    if (cause instanceof ExceptionWrapper) {
      // re-throw the original exception so it propagates correctly
      throw (ExceptionWrapper) cause;
    }
    // If no cause is set fake up the exception to be the cause
    if (cause == null) {
      cause = exception;
    }
    RuntimeServices runtimeServices = ThreadLocalRuntime.getRuntimeServices();
    // Create an extension exception from the Java runtime exception
    String message = cause.getClass().getName();
    // If this is an XAPIException, we want to include the exceptionCode.
    if (cause instanceof XAPIException) {
      // For example, an IllegalStateException with message "bad" gives
      // "java.lang.IllegalStateException: bad". An XAPIException also gets its code name in
      // parentheses before the colon.
      message += " (" + ((XAPIException) cause).getExceptionCode().name() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (cause.getMessage() != null) message += ": " + cause.getMessage(); //$NON-NLS-1$

    // Create an exception instance to be thrown
    ObjectClassService objectClassService = runtimeServices.getObjectClassService();
    // The class is looked up by name, so createJavaExceptionClass must have registered it first.
    // Index 0 below assumes its setCause method exists.
    XAPIClass exceptionClass = objectClassService.getXAPIClass("JavaException"); //$NON-NLS-1$
    XAPIObject exceptionInstance =
        objectClassService.createException(exceptionClass, new Object[] {message, 0});
    // Now set the nested exception on the object
    XAPIMethod[] setCauseMethod =
        exceptionClass.getMethodsByName(JavaExceptionObjectCallbacks.SET_CAUSE_METHOD);
    objectClassService.invokeMethod(setCauseMethod[0], exceptionInstance, null,
        new Object[] {cause});
    // Throw the exception to PHP
    objectClassService.throwException(exceptionInstance);
  }

}
