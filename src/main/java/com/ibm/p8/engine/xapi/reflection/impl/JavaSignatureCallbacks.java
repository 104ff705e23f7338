/*
 * Defines the PHP class JavaSignature and builds its instances. PHP code constructs it with
 * integer type codes, and the undefined-constructor callback turns those codes into an array of
 * Java classes stored as the object's native JavaSignature. Codes come from JavaExtensionLibrary:
 * the JAVA_ARRAY bit can be combined with any element type, and JAVA_OBJECT consumes the following
 * argument as a class name. createJavaSignatureClass registers the class with the ExtensionManager
 * so that its construction reaches this callback object. Any invalid argument raises a PHP warning
 * and then aborts construction through JavaExceptionUtility.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.JavaSignature;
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
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.ArrayList;

public class JavaSignatureCallbacks extends XAPIObjectCallbacksBaseImpl {

    /**
     * Set by the constructor and used to raise the PHP warnings for bad signature arguments.
     */
    private RuntimeServices runtimeServices = null;

    /**
     * Name under which the class is registered and seen from PHP.
     */
    public static final String JAVA_SIGNATURE_CLASS_NAME = "JavaSignature";


    /**
     * Creates and registers the JavaSignature class
     * 
     * @param runtimeServices RuntimeServices
     */
    public static XAPIClass createJavaSignatureClass(RuntimeServices runtimeServices) {

        // Provide class information to the ExtensionManager in order to create a class
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        
        // First create the class
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();

        // Set up the ClassInformation
        final ClassInformation classInformation = objectClassService.createClassInformation();
        // A public, concrete, non-final, non-static class with no superclass.
        classInformation.setName(JAVA_SIGNATURE_CLASS_NAME);
        classInformation.setSuperClass(null);
        classInformation.setFinal(false);
        classInformation.setStatic(false);
        classInformation.setVisibility(XAPIVisibility.Public);
        classInformation.setMemberType(XAPIMemberType.Concrete);
 
        // Set up the callback annotations
        final XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[] {
                XAPIObjectCallbackType.UndefinedConstructorInvoked,
        };

        // Register the class
        final XAPIObjectCallbacks callbacks = new JavaSignatureCallbacks(runtimeServices);
        // Only UndefinedConstructorInvoked is registered, so construction is the sole event
        // handled here. The registered XAPIClass is returned to the caller.
        return extensionManager.registerClass(classInformation, null, callbacks,
                callbackTypes);
    }
    
    public JavaSignatureCallbacks(RuntimeServices runtimeServices) {
        this.runtimeServices  = runtimeServices;
    }

    /**
     * Arguments are read left to right with a manual index because a JAVA_OBJECT code consumes two
     * positions. Each code must be an integer, and after masking off JAVA_ARRAY it must lie
     * between JAVA_MINIMUM_TYPE and JAVA_MAXIMUM_TYPE. For example, (JAVA_OBJECT,
     * "java.util.List", JAVA_INT | JAVA_ARRAY) yields [List.class, int[].class]. With no arguments
     * the signature is an empty Class array.
     */
    @Override
    public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {               
        int argumentCount = runtimeContext.countArguments();
        ArrayList<Class<?>> argumentList = new ArrayList<Class<?>>();
        
       try {
           int currentIndex = 0;   
           while (currentIndex < argumentCount) {
                XAPIValue currentValue = runtimeContext.getValueArgument(currentIndex);

                /* 
                 * Check that all arguments are XAPIInteger
                 */
                if (currentValue.getValueType() != XAPIValueType.Integer) {
                    // The index given to the message is the zero-based argument position.
                    runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.UnknownSignatureType",
                            new Object[] { currentIndex });
                    throw new XAPIException(XAPIExceptionCode.InvalidArgument);
                } else {
                    int argumentType = runtimeContext.getIntegerArgument(currentIndex);
                    
                    /*
                     * Check the argument type, ignoring the array flag (JAVA_ARRAY)
                     */
                    int checkArgumentType = argumentType & ~JavaExtensionLibrary.JAVA_ARRAY;
                    // Masking first lets an array code pass the same range check as its element
                    // code.
                    if ( (checkArgumentType < JavaExtensionLibrary.JAVA_MINIMUM_TYPE ) ||
                            (checkArgumentType > JavaExtensionLibrary.JAVA_MAXIMUM_TYPE) ) {
                        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.UnknownSignature",
                                new Object[] { currentIndex });
                        throw new XAPIException(XAPIExceptionCode.InvalidArgument);                        
                    }   
                    
                    Class<?> argumentClass = null;
                    
                    /* 
                     * Add atomic type class, or the array class if the array flag is set.
                     */                                        
                    if (((argumentType & JavaExtensionLibrary.JAVA_BOOLEAN) != 0)) {
                        argumentClass = boolean.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = boolean[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_BYTE) != 0)) {
                        argumentClass = byte.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = byte[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_CHAR) != 0)) {
                        argumentClass = char.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = char[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_SHORT) != 0)) {
                        argumentClass = short.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = short[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_INT) != 0)) {
                        argumentClass = int.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = int[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_LONG) != 0)) {
                        argumentClass = long.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = long[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_FLOAT) != 0)) {
                        argumentClass = float.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = float[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_DOUBLE) != 0)) {
                        argumentClass = double.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = double[].class;
                        }
                    } else if (((argumentType & JavaExtensionLibrary.JAVA_STRING) != 0)) {
                        argumentClass = String.class;
                        if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                            argumentClass = String[].class;
                        }
                    } else if ((argumentType & JavaExtensionLibrary.JAVA_OBJECT) != 0) {
                        /*
                         * For the class flag the next argument is expected to be a string with the name of the class
                         * we need to load
                         */
                        String className = null;
                        try {
                            // The pre-increment moves onto the class-name argument. If there is
                            // none, the reported index is one past the last argument.
                            if (++currentIndex >= argumentCount) {
                                runtimeServices.raiseError(XAPIErrorType.Warning, null,
                                        "Java.ObjectRequiresClassName", new Object[] { currentIndex });
                                throw new XAPIException(XAPIExceptionCode.InvalidArgument);
                            } else {
                               currentValue = runtimeContext.getValueArgument(currentIndex);
                               if (currentValue.getValueType() != XAPIValueType.String) {                                   
                                   runtimeServices.raiseError(XAPIErrorType.Warning, null,
                                           "Java.NotValidClassName", new Object[] { currentIndex });
                                   throw new XAPIException(XAPIExceptionCode.InvalidArgument);
                               } else {
                                   className = runtimeContext.getStringArgument(currentIndex).getString();
                                       if ((argumentType & JavaExtensionLibrary.JAVA_ARRAY) != 0) {
                                           // Builds the JVM binary name for an array of that
                                           // class, e.g. "java.lang.String" becomes
                                           // "[Ljava.lang.String;", which names String[].
                                           className = "[L" + className + ";";
                                       }
                                   argumentClass = ClassLoaderUtils.loadClass(className);
                               }
                            }
                        } catch (ClassNotFoundException e) {
                            runtimeServices.raiseError(XAPIErrorType.Warning, null,
                                    "Java.SignatureClassNotFound", new Object[] { className });
                            // The class name goes to the exception as well as to the warning.
                            throw new XAPIException(XAPIExceptionCode.InvalidArgument, className);
                        }                        
                    }

                    // Steps past the type code, or past the class name when one was consumed.
                    currentIndex++;

                    // A code inside the range that sets none of the tested bits leaves
                    // argumentClass null and adds nothing, so the signature can be shorter than
                    // the argument list.
                    if (argumentClass != null) {
                        argumentList.add(argumentClass);
                    }
                } 
            }

            // Create the JavaSignature
            JavaSignature signature = new JavaSignature(
                    argumentList.toArray(new Class[0]));

            // Store the JavaSignature in the new XAPIObject
            objectInstance.setNativeObject(signature);
        } catch (Exception e) {
            // Every failure, including the XAPIExceptions thrown above after their warnings, is
            // handed to JavaExceptionUtility.throwException. The native object is set only when
            // all arguments were accepted.
            JavaExceptionUtility.throwException(e);
        }
    }

}
