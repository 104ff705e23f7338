package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Interface adding iteration (foreach) to the class callbacks.
 */
public interface XAPIClassCallbacks2 extends XAPIClassCallbacks
{
    /**
     * Check if the class provides its own iterator.
     * 
     * @param runtimeClass The class.
     * 
     * @return <code>true</code> if the objects of the class are iterated with {@link #onIteratorRequested}.
     */
    boolean providesIterator(XAPIClass runtimeClass);

    /**
     * Return the iterator for an object of the class.
     * 
     * @param objectInstance The object being iterated.
     * 
     * @return The iterator, or null to use the standard iteration over the object's fields.
     */
    XAPIIterator onIteratorRequested(XAPIObject objectInstance);
}
