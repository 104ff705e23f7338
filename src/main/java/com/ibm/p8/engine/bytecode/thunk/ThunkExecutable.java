/*
 * Base for executable code that holds a source file name, an invocable and function information,
 * all fixed at construction and returned through the overridden accessors. Subclasses supply the
 * rest of the behaviour.
 */
package com.ibm.p8.engine.bytecode.thunk;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.reflection.FunctionInformation;

import java.util.logging.Logger;

public abstract class ThunkExecutable extends ExecutableCode {

	protected final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	protected final String fileName;
	protected final Invocable invocable;
	protected final FunctionInformation functionInformation;
		
	public ThunkExecutable(String fileName, Invocable invocable, FunctionInformation functionInformation) {
		this.fileName = fileName;
		this.invocable = invocable;
		this.functionInformation = functionInformation;
	}

	@Override
	public Invocable getInvocable() {
		return invocable;
	}

	@Override
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Cloning returns this same object, not a copy, so every holder of a clone shares one instance
	 * and its state.
	 */
	@Override
	public ThunkExecutable clone() {
		return this;
	}
}
