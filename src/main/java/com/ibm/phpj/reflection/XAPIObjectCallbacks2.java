package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Interface containing an extended set of callbacks for handling extension classes.
 */
public interface XAPIObjectCallbacks2 extends XAPIObjectCallbacks
{
    /**
     * Get the value of an instance field.
     * 
     * @param createPropertyIfNone <code>true</code> if the field is to be created when it does not exist.
     * @param requireWritable <code>true</code> if the value is to be written through (a reference is wanted).
     * 
     * @return The value of the field.
     */
    Object onGetField(XAPIObject objectInstance,String fieldName,boolean createPropertyIfNone,boolean requireWritable);

    /**
     * Read a dimension (offset) of the object.
     * 
     * @param requireWritable <code>true</code> if the value is to be written through.
     * 
     * @return The value at the offset.
     */
    Object onReadDimension(XAPIObject objectInstance,Object index,boolean requireWritable);

    /**
     * Get the current fields (properties) of the object.
     */
    XAPIField[] onGetFields(XAPIObject objectInstance);

    /**
     * Cast the object to the required type.
     * 
     * @return The value of the required type.
     */
    Object onCast(XAPIObject objectInstance,XAPIValueType requiredType);
}
