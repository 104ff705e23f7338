package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * 
 * Exception thrown back to PHP on hitting a java exception
 */
public class JavaExceptionObjectCallbacks extends XAPIObjectCallbacksBaseImpl {

  private RuntimeServices runtimeServices = null;
  public static final String GET_CAUSE_METHOD = "getCause"; //$NON-NLS-1$
  public static final String SET_CAUSE_METHOD = "setCause"; //$NON-NLS-1$
  public static final String EXCEPTION_BASE_CLASS = "Exception"; //$NON-NLS-1$
  public static final String JAVA_EXCEPTION_CLASS_NAME = "JavaException"; //$NON-NLS-1$

  /**
   * Initialize the class information for the class wrapper and register it
   * 
   * @param runtimeServices reference to the runtime
   * @return the registered class
   */
  public static XAPIClass createJavaExceptionClass(RuntimeServices runtimeServices) {
    ObjectClassService objectClassService = runtimeServices.getObjectClassService();
    ExtensionManager extensionManager = runtimeServices.getExtensionManager();
    ClassInformation classInformation = objectClassService.createClassInformation();
    // The PHP base class Exception must already be registered. It becomes the superclass, so
    // JavaException can be caught as an ordinary PHP Exception.
    XAPIClass exceptionClass = extensionManager.getXAPIClass(EXCEPTION_BASE_CLASS);
    // Setup the details of the class
    classInformation.setName(JAVA_EXCEPTION_CLASS_NAME);
    classInformation.setSuperClass(exceptionClass);
    classInformation.setFinal(false);
    classInformation.setStatic(false);
    classInformation.setVisibility(XAPIVisibility.Public);
    classInformation.setMemberType(XAPIMemberType.Concrete);


    // Create the metadata for the interface methods
    MethodInformation getCauseInformation = classInformation.createMethodInformation();
    // These names must match the ones tested in onInvokeMethod and looked up by
    // JavaExceptionUtility.
    getCauseInformation.setName(GET_CAUSE_METHOD);
    getCauseInformation.setFinal(false);
    getCauseInformation.setStatic(false);
    getCauseInformation.setVisibility(XAPIVisibility.Public);
    getCauseInformation.setMemberType(XAPIMemberType.Concrete);


    MethodInformation setCauseInformation = classInformation.createMethodInformation();
    setCauseInformation.setName(SET_CAUSE_METHOD);
    setCauseInformation.setFinal(false);
    setCauseInformation.setStatic(false);
    setCauseInformation.setVisibility(XAPIVisibility.Public);
    setCauseInformation.setMemberType(XAPIMemberType.Concrete);

    // Setup the callbacks for the class
    XAPIObjectCallbacks callbacks = new JavaExceptionObjectCallbacks(runtimeServices);
    // Only metadata is declared here; calls to both methods reach onInvokeMethod on these
    // callbacks.
    classInformation.setMethods(new MethodInformation[] {getCauseInformation,
        setCauseInformation});
    // Now register the class and return the result
    return extensionManager.registerClass(classInformation, null, callbacks,
        new XAPIObjectCallbackType[0]);
  }


  /**
   * Create a new instance of the class callbacks
   */
  public JavaExceptionObjectCallbacks(RuntimeServices runtimeServices) {
    this.runtimeServices = runtimeServices;
  }

  /**
   * Evaluate the methods invoked on the Exception class
   * 
   * @param objectInstance
   * @param methodName
   * @param runtimeContext
   */
  @Override
  public void onInvokeMethod(XAPIObject objectInstance, String methodName,
      RuntimeContext runtimeContext) {
    // Names are compared case-insensitively, as PHP method names are. Any other method name is
    // ignored and sets no return value.
    if (methodName.equalsIgnoreCase(JavaExceptionObjectCallbacks.GET_CAUSE_METHOD)) {
      // This returns the Java exception held as the object's native object, which is the one
      // setCause installs.
      Exception exception = (Exception) objectInstance.getNativeObject();
      Object returnException = exception;
      runtimeContext.setReturnValue(returnException);
    } else if (methodName.equalsIgnoreCase(JavaExceptionObjectCallbacks.SET_CAUSE_METHOD)) {
      // setCause replaces the held native object with that of argument 0. JavaExceptionUtility
      // calls it right after creating each instance.
      XAPIObject instance = runtimeContext.getObjectArgument(0);
      objectInstance.setNativeObject(instance.getNativeObject());
    }
  }
}
