/*
 * A stack context whose arguments arrive as a ready-made array. Indexes below the array length
 * read from that array, and higher indexes continue into the superclass's additionalArguments
 * list. For example, with 3 passed and 2 additional arguments, index 4 maps to additional element
 * 1, and index 5 raises InvalidArgumentCount.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

public class RuntimeContextStackArrayArgs extends RuntimeContextStackImpl {

	private PHPValue[] passedArguments;

	public RuntimeContextStackArrayArgs(RuntimeInterpreter runtime, 
			PHPValue thisObject, Invocable callee,
			XAPIFunction functionInfo, boolean isReturnValueRedundant,
			PHPValue[] argsArray) {
		super(runtime, thisObject, callee, functionInfo, isReturnValueRedundant);
				
		this.passedArguments = argsArray;
	}

	@Override
	protected PHPValue getRuntimeArgument(int argumentIndex) {
		int passedArgCount = getPassedArgCount();

		if (argumentIndex < passedArgCount) {
			return passedArguments[argumentIndex];
		}

		int additionalArgCount = (this.additionalArguments == null ? 0: this.additionalArguments.size());
		if (argumentIndex < passedArgCount + additionalArgCount) {
			return this.additionalArguments.get(argumentIndex - passedArgCount);
		}

		throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount);
	}

	@Override
	protected int getPassedArgCount()
	{
		// A null array counts as zero passed arguments, so lookups go straight to
		// additionalArguments.
		return (passedArguments == null ? 0 : passedArguments.length);
	}
}
