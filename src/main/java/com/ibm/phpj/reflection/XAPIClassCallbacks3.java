package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Interface used to get callbacks during class/object operations.
 */
public interface XAPIClassCallbacks3 extends XAPIClassCallbacks2
{
    /**
     * Check if a callback is required in the specified class for the operation
     * 
     * @param xapiClass The class being registered
     * @param operation The operation
     * 
     * @return <code>true</code> if the callback is necessary, <code>false</code>
     * if the callback is not necessary.
     */
    boolean isCallbackRequired(XAPIClass xapiClass,XAPIClassCallbackType operation);
    
    /**
     * Callback invoked when an object of the class is created.
     * 
     * @param objectInstance The object instance created.
     * @param userData The user data associated with the object.
     */
    void onObjectCreated(XAPIObject objectInstance,Object userData);
    
    /**
     * Callback when a static field is being read.
     * 
     * @param runtimeClass The class for which this callback is being made
     * @param fieldName The field name
     * @param isCheckExistAndNotNull Flag passed by the caller for the read
     * 
     * @return The value of the static field.
     */
    Object onGetStaticField(XAPIClass runtimeClass,String fieldName,boolean isCheckExistAndNotNull);
    
    /**
     * Callback when a static field is checked by isset().
     * 
     * @param runtimeClass The class for which this callback is being made
     * @param fieldName The field name
     * 
     * @return <code>true</code> if the field exists and is not NULL, otherwise <code>false</code>.
     */
    boolean onIsStaticFieldSet(XAPIClass runtimeClass,String fieldName);

    
    /**
     * Callback when a static field is written.
     *
     * @param runtimeClass The class for which this callback is being made
     * @param fieldName The field name
     * @param fieldValue The new value for the field
     */
    void onSetStaticField(XAPIClass runtimeClass,String fieldName,XAPIValue fieldValue);

    /**
     * Callback to unset a static field.
     * 
     * @param runtimeClass The class for which this callback is being made
     * @param fieldName The field name
     */
    void onUnsetStaticField(XAPIClass runtimeClass,String fieldName);
    
    /**
     * Invoke a static method before checking if it is defined.
     * 
     * @param runtimeClass The class for which this callback is being made
     * @param methodName The method name
     * @param runtimeContext The runtime context of the invocation
     */
    void onInvokeStaticMethod(XAPIClass runtimeClass,String methodName,RuntimeContext runtimeContext);
 
    /**
     * Counterpart of onInvokeStaticMethod, which runs before the definition check. This one
     * handles a static method name that runtimeClass does not define. It returns void, so any
     * result can reach the caller only through runtimeContext, which carries the invocation
     * arguments, or through side effects. The base implementation is empty, so a subclass must
     * override it for such calls to have any effect.
     */
    void onInvokeUndefinedStaticMethod(XAPIClass runtimeClass,String methodName,RuntimeContext runtimeContext);
}
