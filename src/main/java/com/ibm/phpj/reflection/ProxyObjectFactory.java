package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Creates the runtime object that stands for a Java object when the Java object is passed to
 * a script. Registered with ObjectClassService.registerProxyObjectFactory.
 */
public interface ProxyObjectFactory
{
    /**
     * Create a runtime object for the given Java object.
     * 
     * @param nativeObject The Java object.
     * 
     * @return The runtime object.
     */
    XAPIObject createProxyObject(Object nativeObject);
}
