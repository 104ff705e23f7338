package com.ibm.p8.engine.bytecode.persist;

import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;

import java.net.URLClassLoader;

/**
 * This allows handler classes to be plugged in to
 * handle setup of specific types of cache file.
 *
 */
public abstract class AbstractCacheLoader {

    /**
     * Each subclass sets up one kind of cache file from the given entry, using the caller's class
     * loader.
     */
    public abstract void load(final RuntimeInterpreter runtimeInterpreter,
            final ProgramCacheEntry cacheEntry, final URLClassLoader urlClassLoader);

}
