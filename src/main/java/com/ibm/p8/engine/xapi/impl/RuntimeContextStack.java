/*
 * Declares the stack-based argument protocol of a call context: counting arguments, checking and
 * parsing them against a spec string, pushing and popping them, and reading or writing one by
 * index. It also holds the return value and the this object, and exposes the interpreter and its
 * runtime services.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.xapi.RuntimeServices;

public interface RuntimeContextStack {
	public RuntimeServices getRuntimeServices();

	public int countStackArguments();
	public PHPValue[] parseStackArguments(int offset, String spec, boolean varargs);
	Object[] parseStackArgumentsExtended(int argIndex, String spec,
			boolean varargs);
	public boolean checkStackArgumentCount(String spec, boolean varargs);

	public void pushStackArgument(PHPValue arg);
	public void setStackReturnValue(PHPValue result);
	public PHPValue getStackReturnValue();

	public PHPValue popStackArgument();
	public RuntimeInterpreter getInterpreter();
	
	public PHPValue getThisObject();
	public PHPValue getStackArgument(int argumentIndex);
	public PHPValue.Types getStackArgumentType(int argumentIndex);
	public PHPReference getWritableStackArgument(int argumentIndex);
}
