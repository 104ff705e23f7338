/*
 * Defaults for the comparison and count callbacks added by XAPIObjectCallbacks3; each throws a
 * NotImplemented XAPIException until a subclass overrides it.
 */
package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Base implementation class for XAPIObjectCallbacks3
 */
public class XAPIObjectCallbacks3BaseImpl extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks3
{
    public int onCompareObjects(XAPIObject obj1,XAPIObject obj2)
    {
        // Throws instead of picking an ordering, so no comparison result is made up.
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

    public long onCountElements(XAPIObject objectInstance)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

}
