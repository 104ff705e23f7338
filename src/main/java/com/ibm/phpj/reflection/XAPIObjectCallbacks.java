package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Interface used by an extension to handle the operations on objects of its classes.
 * 
 * A callback is only made for an operation whose {@link XAPIObjectCallbackType} was given when
 * the class was registered, and for which {@link #isCallbackRequired} answers true.
 */
public interface XAPIObjectCallbacks
{
    /**
     * Check if a callback is required for the operation on the given object. When it is not,
     * the standard object handling is used.
     * 
     * @param objectInstance The object.
     * @param operation The operation.
     * 
     * @return <code>true</code> if the callback is to be made.
     */
    boolean isCallbackRequired(XAPIObject objectInstance,XAPIObjectCallbackType operation);

    /**
     * Called when a constructor registered for the class is invoked.
     */
    void onInvokeConstructor(XAPIObject objectInstance,RuntimeContext runtimeContext);

    /**
     * Called when an object is constructed and the class defines no constructor.
     */
    void onInvokeUndefinedConstructor(XAPIObject objectInstance,RuntimeContext runtimeContext);

    /**
     * Called when a method registered for the class is invoked.
     */
    void onInvokeMethod(XAPIObject objectInstance,String methodName,RuntimeContext runtimeContext);

    /**
     * Called when a method the class does not define is invoked.
     */
    void onInvokeUndefinedMethod(XAPIObject objectInstance,String methodName,RuntimeContext runtimeContext);

    /**
     * Get the value of an instance field.
     * 
     * @return The value of the field.
     */
    Object onGetField(XAPIObject objectInstance,String fieldName);

    /**
     * Set the value of an instance field.
     */
    void onSetField(XAPIObject objectInstance,String fieldName,XAPIValue fieldValue);

    /**
     * Check if an instance field is set.
     */
    boolean onIsFieldSet(XAPIObject objectInstance,String fieldName);

    /**
     * Unset an instance field.
     */
    void onUnsetField(XAPIObject objectInstance,String fieldName);

    /**
     * Clone the object.
     * 
     * @return The new object.
     */
    XAPIObject onCloneObject(XAPIObject objectInstance);

    /**
     * Read a dimension (offset) of the object.
     * 
     * @return The value at the offset.
     */
    Object onReadDimension(XAPIObject objectInstance,Object index);

    /**
     * Write a dimension (offset) of the object.
     */
    void onWriteDimension(XAPIObject objectInstance,Object index,XAPIValue value);

    /**
     * Check if a dimension (offset) of the object is set.
     * 
     * @param ensureTrue <code>true</code> if the value must also be true (empty()), not only set (isset()).
     */
    boolean onIsDimensionSet(XAPIObject objectInstance,Object index,boolean ensureTrue);

    /**
     * Unset a dimension (offset) of the object.
     */
    void onUnsetDimension(XAPIObject objectInstance,Object index);
}
