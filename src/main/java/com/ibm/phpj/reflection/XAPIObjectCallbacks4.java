package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Interface containing another set of callbacks for handling extension classes.
 * 
 */
public interface XAPIObjectCallbacks4 extends XAPIObjectCallbacks3
{

    /**
     * Operations on objects.
     * 
     * <p>This method is called to get the whole object as a value.</p>
     *
     * @param objectInstance The object.
     * 
     * @return The value of the object.
     */
	XAPIValue onGet(XAPIObject objectInstance);

}
