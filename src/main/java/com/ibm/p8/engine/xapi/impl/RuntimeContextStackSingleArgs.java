/*
 * Wraps a built-in call that received up to three direct arguments, held in fixed fields. Pushed
 * arguments are numbered after the direct ones, so both kinds form one index range.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

/**
 * A RuntimeContextStackSingleArgs represents details of stack frame that is generated when calling a built-in
 * method or function. This implementation holds at most 3 directly passed arguments
 */
@SuppressWarnings("all")
public class RuntimeContextStackSingleArgs extends RuntimeContextStackImpl {

	private PHPValue arg1;
	private PHPValue arg2;
	private PHPValue arg3;

	public RuntimeContextStackSingleArgs(RuntimeInterpreter runtimeInterpreter, PHPValue thisObject, Invocable callee, XAPIFunction functionInfo, boolean isReturnValueRedundant, PHPValue arg1, PHPValue arg2, PHPValue arg3)
	{
		super(runtimeInterpreter, thisObject, callee, functionInfo, isReturnValueRedundant);
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	/**
	 * The count is the position of the last non-null slot. For example, arg1 and arg2 set with
	 * arg3 null gives 2. A null in a lower slot is still counted.
	 */
	@Override
	protected int getPassedArgCount() {
		if (this.arg3 != null) return 3;
		if (this.arg2 != null) return 2;
		if (this.arg1 != null) return 1;
		return 0;
	}

	@Override
	protected PHPValue getRuntimeArgument(int index) {
		
		
		if (index < getPassedArgCount())
		{
			switch (index)
			{
				case 0:
					return this.arg1;
				case 1:
					return this.arg2;
				case 2:
					return this.arg3;
				default:
					return null;
			}
		}
		else
		{
			int additionalArgCount = additionalArguments == null ? 0 : additionalArguments.size();
			if (index<getPassedArgCount()+additionalArgCount)
			{
				// Pushed arguments start right after the direct ones: with 2 direct and one
				// pushed, index 2 maps to additionalArguments.get(0), the first one pushed.
				return additionalArguments.get(index-getPassedArgCount());
			}
		}
		
		throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount);
	}
}
