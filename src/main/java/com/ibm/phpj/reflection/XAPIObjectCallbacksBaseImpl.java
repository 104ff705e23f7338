/*
 * Serves as a starting point for extension object callbacks, where a subclass overrides just the
 * operations its class handles. isCallbackRequired answers true for every object and operation. So
 * an operation given at registration always reaches one of these methods, and unless it is
 * overridden it fails with an XAPIException coded NotImplemented. Only XAPIObjectCallbacks is
 * implemented, so a subclass that also implements XAPIObjectCallbacks2 must write those extra
 * callbacks itself.
 */
package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Base implementation class for XAPIObjectCallbacks.
 * 
 * Every callback is required, and every operation throws NotImplemented until a subclass
 * overrides it.
 */
public class XAPIObjectCallbacksBaseImpl implements XAPIObjectCallbacks
{
    /**
     * Answers true whatever the object or operation. A subclass that handles only some operations
     * overrides this to answer false for the others, so the standard object handling runs for them
     * instead of the throw in the matching method below.
     */
    public boolean isCallbackRequired(XAPIObject objectInstance,XAPIObjectCallbackType operation)
    {
        return true;
    }

    public void onInvokeConstructor(XAPIObject objectInstance,RuntimeContext runtimeContext)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onInvokeUndefinedConstructor(XAPIObject objectInstance,RuntimeContext runtimeContext)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onInvokeMethod(XAPIObject objectInstance,String methodName,RuntimeContext runtimeContext)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onInvokeUndefinedMethod(XAPIObject objectInstance,String methodName,RuntimeContext runtimeContext)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    /**
     * This is the two-argument form only. XAPIObjectCallbacks2 also declares a four-argument
     * onGetField, a three-argument onReadDimension, onGetFields and onCast, and nothing here
     * supplies them.
     */
    public Object onGetField(XAPIObject objectInstance,String fieldName)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onSetField(XAPIObject objectInstance,String fieldName,XAPIValue fieldValue)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public boolean onIsFieldSet(XAPIObject objectInstance,String fieldName)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onUnsetField(XAPIObject objectInstance,String fieldName)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public XAPIObject onCloneObject(XAPIObject objectInstance)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public Object onReadDimension(XAPIObject objectInstance,Object index)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onWriteDimension(XAPIObject objectInstance,Object index,XAPIValue value)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    /**
     * ensureTrue separates an empty() check from an isset() check; an override has to honour both
     * cases.
     */
    public boolean onIsDimensionSet(XAPIObject objectInstance,Object index,boolean ensureTrue)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public void onUnsetDimension(XAPIObject objectInstance,Object index)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }
}
