package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Interface used to get callbacks during class operations.
 */
public interface XAPIClassCallbacks
{
    /**
     * Callback invoked when an object of the class is created.
     * 
     * @param objectInstance The object instance created.
     */
    void onObjectCreated(XAPIObject objectInstance);
}
