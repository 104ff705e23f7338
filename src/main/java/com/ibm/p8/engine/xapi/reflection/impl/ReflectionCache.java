/*
 * Pairs a reflected Java method with its parameter types and builds string keys that describe a
 * call to such a method. The constructor reads the parameter types once and makes the method
 * accessible. The key joins the class name, the method name, the type of each runtime argument
 * from startIndex on, and an optional explicit signature.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * A Reflection cache object.<br/>
 * Holds a method and its parameter types.
 */
public final class ReflectionCache 
{
    private Method method;
    private Class <?> parameterTypes[];    /* Each argument type */
    
    /* The initial capacity of the string buffer */
    private static final int INITIAL_CAPACITY = 128;
    
    /* Component specific logger object */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * Parameter types are read once here so callers need not query the Method again; setAccessible
     * lets later reflective calls skip Java access checks.
     */
    public ReflectionCache(Method method) {
        this.method = method;
        parameterTypes = method.getParameterTypes();
        
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }    
    }
    
    public Method getMethod()
    {
        return method;
    }
    
    public Class<?>[] getParameterTypes()
    {
        return parameterTypes;
    }

    public static String createCacheKey(Class<?> classToSearch,
                                        String methodName, 
                                        RuntimeContext context,
                                        int startIndex,
                                        Class<?> [] signature)
    {        
        // Arguments before startIndex are left out of the key; for example, 5 arguments with
        // startIndex 2 gives 3, covering indices 2 to 4.
        int numberOfArgs = context.countArguments() -startIndex;
        StringBuffer reflectionCacheKey = new StringBuffer(INITIAL_CAPACITY);
        
        reflectionCacheKey.append(classToSearch.getName());
        reflectionCacheKey.append(methodName);

        assert (numberOfArgs >= 0) : "Invalid number of arguments..!";
        for (int i=startIndex; i<startIndex + numberOfArgs; i++) {
            XAPIValueType valueType = context.getArgumentType(i);
            // For objects, the XAPI class name and, when a native object is wrapped, its Java
            // class name are added, so calls passing different object types give different keys.
            if (valueType == XAPIValueType.Object) {
                XAPIObject objectParam = context.getObjectArgument(i);
                Object nativeObj = objectParam.getNativeObject();
                XAPIClass xapiClass = objectParam.getXAPIClass();
                reflectionCacheKey.append(xapiClass.getName());
                if (nativeObj != null) {
                    Class<?> javaJavaClass = nativeObj.getClass();
                    reflectionCacheKey.append(javaJavaClass.getName());
                }
            }
            reflectionCacheKey.append(valueType.name());
        }
        
        // Append the explicit signature, if one was given
        if (signature != null) {
        	// Signature class names follow all argument entries.
        	for (Class<?> javaClass : signature) {
        		reflectionCacheKey.append(javaClass.getName());
        	}
        }
        
        // The level check avoids building the inserts array when debug logging is off.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        	Object [] inserts = new Object[] {reflectionCacheKey};
            LOGGER.log(SAPILevel.DEBUG, "4183", inserts);        	
        }
        
        return reflectionCacheKey.toString();        
    }
}
