/*
 * Wraps native Java objects as runtime objects of the one class fixed at construction, with each
 * proxy built through the object class service.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

public final class GenericProxyFactory implements ProxyObjectFactory {

    private ObjectClassService objectClassService;
    private XAPIClass runtimeClass;
    private RuntimeServices runtimeServices;

    public GenericProxyFactory(RuntimeServices runtimeServices, XAPIClass runtimeClass)
    {
        this.runtimeServices = runtimeServices;
        this.runtimeClass = runtimeClass;
        // The service is looked up once and reused for every proxy, so runtimeServices must be
        // non-null here.
        this.objectClassService = this.runtimeServices.getObjectClassService();
    }

    @Override
    public XAPIObject createProxyObject(Object nativeObject) {
        // createObject is called once per wrap.
        XAPIObject objectValue = objectClassService.createObject(runtimeClass);
        objectValue.setNativeObject(nativeObject);
        return objectValue;
    }

}
