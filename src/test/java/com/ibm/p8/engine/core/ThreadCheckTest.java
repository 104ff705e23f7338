/*
 * Drives one ThreadCheck from the test thread and from a helper thread, checking which of them
 * passes after each attach and detach.
 */
package com.ibm.p8.engine.core;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A runtime may only be called on the thread attached to it.
 */
public class ThreadCheckTest
{
    /**
     * Runs the action on a fresh thread, joins it and returns whatever it threw, or null if it
     * returned normally.
     */
    private static Throwable onOtherThread(Runnable action) throws InterruptedException
    {
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        thread.start();
        thread.join();
        return thrown.get();
    }

    @Test
    public void onlyTheAttachedThreadPasses() throws Exception
    {
        // The constructing thread starts out attached.
        final ThreadCheck check = new ThreadCheck(null);
        assertTrue(check.assertableCheckCallingThreadAndRuntime());
        assertTrue(onOtherThread(check::checkCallingThreadOnly) instanceof FatalError);

        // another thread attaches: it passes, and the building thread no longer does
        assertTrue(onOtherThread(() -> {
            check.attachThread();
            check.checkCallingThreadAndRuntime();
        }) == null);
        assertThrows(FatalError.class, check::checkCallingThreadOnly);

        check.attachThread();
        check.detachThread();
        // After detach no thread is attached, so even the thread that just attached fails.
        assertThrows(FatalError.class, check::checkCallingThreadAndRuntime);
    }
}
