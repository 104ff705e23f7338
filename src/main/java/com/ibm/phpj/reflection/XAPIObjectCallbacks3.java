package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Interface containing an alternate set of callbacks for handling extension classes.
 */
public interface XAPIObjectCallbacks3 extends XAPIObjectCallbacks2
{
    /**
     * Operations on objects.
     * 
     * This method is called when the two objects are compared.
     * 
     * @param obj1 The first object.
     * @param obj2 The second object.
     * 
     * @return A value indicating if the first object was less than, equal than or greater than
     * the second object.
     */
    int onCompareObjects(XAPIObject obj1,XAPIObject obj2);

    /**
     * Operations on objects.
     * 
     * This method is called when the elements of the object are counted.
     * 
     * @param objectInstance The object.
     * 
     * @return A long value indicating the element count.
     */
    long onCountElements(XAPIObject objectInstance);
}
