/*
 * Abstract base type whose subclasses implement run, executing against a RuntimeInterpreter and
 * returning a PHPValue.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;

public abstract class AbstractBytecode {
	
	public abstract PHPValue run(RuntimeInterpreter interpreter);
}
