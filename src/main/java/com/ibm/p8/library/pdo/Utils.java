package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Iterator;

public class Utils
{
    /**
     * This class holds static helpers only and is never instantiated.
     */
    private Utils () { }
    
    /**
     * Helper method for calling the object's constructor after object creation.
     * If the object class does not have a constructor, the method returns immediately.
     * @param runtimeServices Provides access to the XAPI
     * @param object The XAPI object for the object for which the constructor will be called.
     * @param userArgs The XAPIArray with the object's constructor arguments.
     */
    public static void callConstructor(RuntimeServices runtimeServices, XAPIObject object, XAPIArray userArgs)
    {
        XAPIMethod constructor = runtimeServices.getObjectClassService().getConstructor(object.getXAPIClass());
        
        // A class without a constructor ignores userArgs entirely.
        if (constructor == null) return;

        Object[] objectArgs = convertXAPIArrayToObjectArray(userArgs);
        runtimeServices.getObjectClassService().invokeVoidMethod(constructor, object, null, objectArgs);
    }
    
    private static Object[] convertXAPIArrayToObjectArray(XAPIArray xapiArray)
    {
        int numElements = 0;
        if (xapiArray != null)
        {
            numElements = xapiArray.count(false);
        }
        // A null or empty array gives a zero-length argument list.
        Object[] objectArray = new Object[numElements];
        
        if (xapiArray != null)
        {
            int argIndex = 0;
            Iterator it = xapiArray.iterator();
            while (it.hasNext())
            {
                // Keys are dropped and values are taken in iteration order. For example, array('a'
                // => 1, 5 => 2) becomes {1, 2}.
                Object key = it.next();
                objectArray[argIndex] = xapiArray.get2(key, false, XAPIValueType.Reference);
                argIndex++;
            }
        }
        
        return objectArray;
    }
}
