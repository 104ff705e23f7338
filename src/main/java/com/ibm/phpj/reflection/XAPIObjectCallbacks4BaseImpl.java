/*
 * Adds a default for the onGet callback on top of the version 3 defaults; it throws NotImplemented
 * until a subclass supplies the object's value.
 */
package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Base implementation class for XAPIObjectCallbacks4
 */
public class XAPIObjectCallbacks4BaseImpl extends XAPIObjectCallbacks3BaseImpl implements XAPIObjectCallbacks4
{

    public XAPIValue onGet(XAPIObject objectInstance)
    {
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

}
