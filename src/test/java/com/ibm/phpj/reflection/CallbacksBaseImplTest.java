package com.ibm.phpj.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

import org.junit.jupiter.api.Test;

/**
 * The defaults of the callback base classes: what an extension gets for the callbacks it
 * does not override.
 */
public class CallbacksBaseImplTest
{
    @Test
    public void shortFormsReachTheFullFormsWithNeitherCreateNorWritable()
    {
        final Object[] seen = new Object[3];
        XAPIObjectCallbacks2BaseImpl callbacks = new XAPIObjectCallbacks2BaseImpl()
        {
            @Override
            public Object onGetField(XAPIObject objectInstance, String fieldName,
                    boolean createPropertyIfNone, boolean requireWritable)
            {
                seen[0] = fieldName;
                seen[1] = createPropertyIfNone;
                seen[2] = requireWritable;
                return "value";
            }

            @Override
            public Object onReadDimension(XAPIObject objectInstance, Object index,
                    boolean requireWritable)
            {
                return requireWritable ? "writable" : index;
            }
        };
        XAPIObjectCallbacks plain = callbacks;
        assertEquals("value", plain.onGetField(null, "name"));
        assertEquals("name", seen[0]);
        assertEquals(Boolean.FALSE, seen[1]);
        assertEquals(Boolean.FALSE, seen[2]);
        assertEquals(7, plain.onReadDimension(null, 7));
    }

    @Test
    public void operationsNotOverriddenThrowNotImplemented()
    {
        XAPIObjectCallbacks4BaseImpl callbacks = new XAPIObjectCallbacks4BaseImpl();
        XAPIException setField = assertThrows(XAPIException.class,
                () -> callbacks.onSetField(null, "name", null));
        assertEquals(XAPIExceptionCode.NotImplemented, setField.getExceptionCode());
        XAPIException getField = assertThrows(XAPIException.class,
                () -> callbacks.onGetField(null, "name"));
        assertEquals(XAPIExceptionCode.NotImplemented, getField.getExceptionCode());
        assertThrows(XAPIException.class, () -> callbacks.onInvokeUndefinedMethod(null, "m", null));
        assertThrows(XAPIException.class, () -> callbacks.onCountElements(null));
    }

    @Test
    public void classCallbacksProvideNoIteratorOfTheirOwn()
    {
        XAPIClassCallbacks3BaseImpl callbacks = new XAPIClassCallbacks3BaseImpl();
        assertFalse(callbacks.providesIterator(null));
        assertNull(callbacks.onIteratorRequested(null));
    }
}
