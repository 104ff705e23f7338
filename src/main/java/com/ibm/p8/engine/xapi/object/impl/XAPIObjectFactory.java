package com.ibm.p8.engine.xapi.object.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIObjectAdaptorFactory;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/** A factory that can be used to create XAPIObjects.
 *
 * This factory ensures that any appropriate object adaptor is used
 * when creating objects.
 *
 */
public class XAPIObjectFactory
{
    /**
     * Wraps the value as an XAPIObjectImpl. If the object class service supplies an adaptor
     * factory, whatever it returns is handed back instead, so callers may receive a different
     * XAPIObject implementation.
     */
    public static XAPIObject createObject(RuntimeInterpreter runtime, PHPValue arrayValue) {

        XAPIObject object = new XAPIObjectImpl(runtime, arrayValue);

        // If we have an object adaptor then apply it
        RuntimeServices runtimeServices = runtime.getRuntimeServices();
        ObjectClassService objectClassService = runtimeServices.getObjectClassService();
        XAPIObjectAdaptorFactory xapiObjectAdaptorFactory = objectClassService.getObjectAdaptorFactory();
        if (xapiObjectAdaptorFactory != null) {
            object = xapiObjectAdaptorFactory.adaptObject(runtimeServices, object);
        }

        return object;
    }
}
