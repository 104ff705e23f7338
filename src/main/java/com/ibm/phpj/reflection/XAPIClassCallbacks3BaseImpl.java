/*
 * Gives every XAPIClassCallbacks3 callback a default, so a subclass overrides only those it needs;
 * the void callbacks do nothing and the query callbacks return fixed answers.
 */
package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Base implementation of XAPIClassCallbacks3 with default callbacks.
 */
public class XAPIClassCallbacks3BaseImpl extends XAPIClassCallbacks2BaseImpl implements XAPIClassCallbacks3
{
    public boolean isCallbackRequired(XAPIClass xapiClass,XAPIClassCallbackType operation)
    {
        // True for every class and operation, so no operation is reported as not needing a
        // callback.
        return true;
    }
    
    public void onObjectCreated(XAPIObject instantiatedObject,Object userData)
    {
    }

    public Object onGetStaticField(XAPIClass runtimeClass,String fieldName,boolean requireWritable)
    {
        // Null whatever the flag passed, so the default static read yields no value.
        return null;
    }

    public boolean onIsStaticFieldSet(XAPIClass runtimeClass,String fieldName)
    {
        // False means isset() sees the static field as unset or NULL.
        return false;
    }

    public void onSetStaticField(XAPIClass runtimeClass,String fieldName,XAPIValue fieldValue)
    {
    }

    public void onUnsetStaticField(XAPIClass runtimeClass,String fieldName)
    {
    }
    
    public void onInvokeStaticMethod(XAPIClass runtimeClass, String methodName,
            RuntimeContext runtimeContext)
    {
    }

    public void onInvokeUndefinedStaticMethod(XAPIClass runtimeClass, String methodName,
            RuntimeContext runtimeContext)
    {
    }
}
