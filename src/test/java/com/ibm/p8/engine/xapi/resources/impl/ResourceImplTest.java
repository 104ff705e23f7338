/*
 * Creates resources on a ResourceTypeImpl and checks how dispose, onEndRequest and disposing the
 * type release the held objects and remove the resources from the type. Holder counts calls to its
 * close method and can be made to throw, so that the failure path can be checked.
 */
package com.ibm.p8.engine.xapi.resources.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import org.junit.jupiter.api.Test;

/**
 * Disposing resources: what is released, when, and that the type lets go of them.
 */
public class ResourceImplTest
{
    /** A held object with a dispose method named at creation, as the database holders have. */
    public static class Holder
    {
        /**
         * The count goes up before any throw, so failed calls are counted too.
         */
        int closed;
        boolean fail;

        public void close()
        {
            closed++;
            if (fail) {
                throw new IllegalStateException("close failed");
            }
        }
    }

    @Test
    public void disposeCallsTheNamedMethodOnceAndLeavesTheType()
    {
        ResourceTypeImpl type = new ResourceTypeImpl("test");
        Holder holder = new Holder();
        // The held object's release method is given by name, here "close".
        Resource resource = type.createResource(null, false, holder, "close");
        int id = resource.getInstanceId();

        // With a null name, the resource is named after its instance id in brackets, so id 7 gives
        // "[7]".
        assertEquals("[" + id + "]", resource.getName());
        assertSame(resource, type.getResource(id));

        resource.dispose();
        // The second dispose does nothing, as shown by closed staying at 1.
        resource.dispose();

        assertEquals(1, holder.closed);
        assertTrue(resource.isDisposed());
        assertFalse(type.isResource(id));
        assertNull(type.getResource(resource.getName()));
    }

    @Test
    public void endOfRequestDisposesOnlyWhatIsNotPersistent()
    {
        ResourceTypeImpl type = new ResourceTypeImpl("test");
        DisposableBaseImpl requestObject = new DisposableBaseImpl();
        DisposableBaseImpl persistentObject = new DisposableBaseImpl();
        // With no method name given, the DisposableBaseImpl's own disposed state is what gets set.
        Resource request = type.createResource(null, false, requestObject, null);
        Resource persistent = type.createResource("kept", true, persistentObject, null);

        // Releases only the non-persistent resource; the persistent one stays reachable by its
        // name "kept".
        type.onEndRequest();

        assertTrue(requestObject.isDisposed());
        assertTrue(request.isDisposed());
        assertFalse(persistentObject.isDisposed());
        assertSame(persistent, type.getResource("kept"));

        // Disposing the type also releases the persistent resources and leaves no names behind.
        type.dispose();
        assertTrue(persistentObject.isDisposed());
        assertTrue(type.getResourceNames().isEmpty());
    }

    @Test
    public void aFailingDisposeMethodIsReportedAndTheResourceStillLeaves()
    {
        ResourceTypeImpl type = new ResourceTypeImpl("test");
        Holder holder = new Holder();
        holder.fail = true;
        Resource resource = type.createResource("r", false, holder, "close");

        // The exception from close is wrapped with the code ResourceDestructionFailed and kept as
        // the cause, yet the resource is still removed.
        XAPIException e = assertThrows(XAPIException.class, resource::dispose);
        assertEquals(XAPIExceptionCode.ResourceDestructionFailed, e.getExceptionCode());
        assertTrue(e.getCause() instanceof IllegalStateException);
        assertFalse(type.isResource("r"));

        // A method name the object lacks also makes dispose throw, and that resource is still
        // removed as well.
        Resource missing = type.createResource("m", false, new Holder(), "noSuchMethod");
        assertThrows(XAPIException.class, missing::dispose);
        assertFalse(type.isResource("m"));
    }
}
