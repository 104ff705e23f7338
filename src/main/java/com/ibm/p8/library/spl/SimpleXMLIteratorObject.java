package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * PHPSimpleXMLIteratorObject
 */
public class SimpleXMLIteratorObject
{
    /**
     * Constructor
     * @param runtimeServices
     */
    public SimpleXMLIteratorObject(RuntimeServices runtimeServices)
    {
    }
}
