/*
 * Abstract base type whose subclasses implement load, which takes an interpreter, a
 * ProgramCacheEntry and a ClassLoader and returns nothing.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.ProgramCacheEntry;
import com.ibm.p8.engine.core.RuntimeInterpreter;

public abstract class AbstractCacheLoader {
	
	public abstract void load(RuntimeInterpreter itp, ProgramCacheEntry pce, ClassLoader loader); 


}
