/*
 * Builds an invocation context from Java-side values. The constructor converts each value into a
 * runtime value once, and the base class's getters and setters then read and write that array
 * through getRuntimeArgument and getWritableRuntimeArgument. prepareArguments applies the stored
 * pass semantics to that same array and returns it for the call. The argument count is fixed at
 * construction, and a null argument array counts as zero arguments.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.logging.Logger;

final public class RuntimeContextInvokeImpl extends RuntimeContextBaseImpl {

	/**
	 * Converted arguments, or null when the constructor received null; argsLength is then 0, so
	 * every index is rejected before the array is read.
	 */
	private PHPValue[] args;
	private int argsLength;
	/**
	 * Per-argument semantics as given by the caller; it may be shorter than args, and
	 * isArgumentPassByReference treats indexes past its end as not by reference.
	 */
	private XAPIPassSemantics[] passSemantics;
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	public RuntimeContextInvokeImpl(RuntimeInterpreter runtimeInterpreter, 
			Object[] args, XAPIPassSemantics[] passSemantics) {
		
		super(runtimeInterpreter);
		this.args = RuntimeContextInvokeImpl.toRuntimeArgs(args);
		// The length is cached so that the null case reads as zero without null checks later.
		this.argsLength = this.args == null ? 0 : this.args.length;
		this.passSemantics = passSemantics;
	}
	
	/**
	 * Converts each element in order, so runtime indexes match the caller's indexes; null input
	 * gives null rather than an empty array, and the debug log then records a count of 0.
	 */
	public static PHPValue[] toRuntimeArgs(Object[] args) {

		boolean p8Tracing = LOGGER.isLoggable(SAPILevel.DEBUG);
		
		if (args != null) {
			int argsLength = args.length;
			if (p8Tracing) LOGGER.log(SAPILevel.DEBUG,  "4017", Integer.valueOf(argsLength));
			
			PHPValue[] runtimeArgs = new PHPValue[argsLength];
			for (int i = 0; i < argsLength; i++) {
				PHPValue runtimeArg = TypeConvertor.convertToRuntimeType(args[i]);
	
				runtimeArgs[i] = runtimeArg;
			}
			
			return runtimeArgs;
		} else {
			
			if (p8Tracing) LOGGER.log(SAPILevel.DEBUG,  "4017", Integer.valueOf(0));
			return null;
		}
		
	}
	
	public PHPValue[] prepareArguments(RuntimeInterpreter runtime, final Invocable invokable) {
		PHPValue[] args2 = getArgs();
		
		// Pass semantics are applied in place on the array that getArgs returns, so later reads
		// through this context see whatever this step changes.
		ArgumentSemantics.passSemantics(invokable, args2, passSemantics, false);

		return args2;
	}
	public PHPValue[] getArgs() {
		return args;
	}

	@Override
	public int countArguments() {
		assert assertableCheckCallingThreadAndRuntime();

		return argsLength;
	}

	/**
	 * @throws XAPIException
	 *             if the argument index is out of range (InvalidArgumentCount)
	 */
	@Override
	public PHPValue getRuntimeArgument(int argumentIndex) {
		assert assertableCheckCallingThreadAndRuntime();

		// Any index at or past argsLength raises InvalidArgumentCount; with two arguments, index 2
		// is rejected, and with null args every index is.
		if (argumentIndex >= argsLength) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount);
		}

		return args[argumentIndex];
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not writable (NotPassByReference)
	 */
	@Override
	protected PHPReference getWritableRuntimeArgument(int argumentIndex) {

		PHPValue arg = getRuntimeArgument(argumentIndex);

		// Only a writable value is cast to PHPReference; any other value raises
		// NotPassByReference, which the base class's typed setters pass on to their callers.
		if (arg.isWritable()) {
			return (PHPReference) arg;
		}

		throw new XAPIException(XAPIExceptionCode.NotPassByReference);
	}

	/**
	 * @return true if the argument is passed by reference
	 */
	@Override
	public boolean isArgumentPassByReference(int argumentIndex) {
		assert assertableCheckCallingThreadAndRuntime();

		if (argumentIndex >= argsLength) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgumentCount);
		}

		// The answer comes from the declared semantics, not from the runtime value itself.
		if (passSemantics.length > argumentIndex) {
			if (this.passSemantics[argumentIndex] == XAPIPassSemantics.ByReference) {
				return true;
			}
		}

		return false;
	}
	
	public XAPIPassSemantics[] getPassSemantics() {
		return passSemantics;
	}
}
