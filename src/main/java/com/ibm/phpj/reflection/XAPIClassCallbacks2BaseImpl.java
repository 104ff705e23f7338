package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Base implementation of XAPIClassCallbacks2: nothing is done on object creation, and the class
 * provides no iterator of its own.
 */
public class XAPIClassCallbacks2BaseImpl implements XAPIClassCallbacks2
{
    public void onObjectCreated(XAPIObject objectInstance)
    {
    }

    public boolean providesIterator(XAPIClass runtimeClass)
    {
        return false;
    }

    /**
     * Null, so the standard iteration is used.
     */
    public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
    {
        return null;
    }
}
