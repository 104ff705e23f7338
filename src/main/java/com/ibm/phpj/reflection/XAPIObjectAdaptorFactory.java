package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Adapts every XAPIObject the runtime hands out, e.g. to give it another Java interface.
 * Set with ObjectClassService.setObjectAdaptorFactory.
 */
public interface XAPIObjectAdaptorFactory
{
    /**
     * Return the object to hand out in place of the given object.
     */
    XAPIObject adaptObject(RuntimeServices runtimeServices,XAPIObject objectInstance);
}
