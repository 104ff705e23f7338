/*
 * Wraps one runtime PHPCallback, built by InvocationServiceImpl.isInvocable from a name, bytes or
 * array, and answers questions about it: whether it can be invoked, its name, whether its target
 * is static, and its bound object. It also runs the callback. Every public method either asserts
 * that the caller is on the runtime's own thread or delegates to one that does. The invoke paths
 * first check the callback with isInvocable(false, false, true) and throw NotInvokable if that
 * fails. They then turn Java arguments into PHPValues through
 * RuntimeContextInvokeImpl.toRuntimeArgs and turn the PHP result back into a Java object with
 * TypeConvertor.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPICallbackStatusCode;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

public class InvocableResultsImpl implements InvocableResults {

	/**
	 * Set once in the constructor; every query and invocation goes through this one callback.
	 */
	private PHPCallback runtimeCallback;
	private RuntimeInterpreter runtimeInterpreter;
	private ThreadCheck threadCheck;

	public InvocableResultsImpl(PHPCallback phpCallback, RuntimeInterpreter rtInterp) {
		runtimeInterpreter = rtInterp;
		// Fetched once from the interpreter; it is used only inside assert statements, so the
		// thread checks cost nothing when assertions are disabled.
		threadCheck = runtimeInterpreter.getThreadCheck();
		runtimeCallback = phpCallback;
	}

	@Override
	public boolean isInvocable(boolean raiseErrors) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The short form always passes true for both throwExceptions and dynamic.
		return runtimeCallback.isInvocable(raiseErrors, true, true);
	}

	@Override
	public boolean isInvocable(boolean raiseErrors, boolean throwExceptions, boolean dynamic) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return runtimeCallback.isInvocable(raiseErrors, throwExceptions, dynamic);	
	}

	@Override
	public XAPICallbackStatusCode isInvocableStatusCode(boolean raiseErrors, boolean dynamic) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The runtime's own status value is mapped to the XAPI enum by TypeConvertor; the third
		// runtime argument is fixed at true.
		return TypeConvertor.getCallbackStatusCode(runtimeCallback.isInvocableStatusCode(raiseErrors, dynamic, true));
	}

	@Override
	public boolean isStaticMethodCall() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The boolean result is discarded, because only the call itself matters before
		// isTargetMethodStatic is read.
		runtimeCallback.isInvocable(false, false, true);
		return runtimeCallback.isTargetMethodStatic();
	}
	
	@Override
	public byte[] getCallableNameBytes() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		String callableName = runtimeCallback.getName();
		// Encodes with the interpreter's runtime encoder, the same encoder InvocationServiceImpl
		// uses to decode byte names.
		return runtimeInterpreter.getRuntimeEncoder().encode(callableName);
	}

	@Override
	public String getCallableName() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		return runtimeCallback.getName();
	}

	@Override
	public XAPIObject getInstance() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		PHPValue thiz = runtimeCallback.getClassInstance();
		// Precondition: the callback must be bound to an object, but this is checked only when
		// assertions are enabled.
		assert thiz.getType() == PHPValue.Types.PHPTYPE_OBJECT;
		return XAPIObjectFactory.createObject(runtimeInterpreter, thiz);
	}

	@Override
    public void invoke(RuntimeContext runContext) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Fails early with NotInvokable instead of handing an unresolved callback to the runtime.
		if (!runtimeCallback.isInvocable(false, false, true)) {
			throw new XAPIException(XAPIExceptionCode.NotInvokable);
		}
		// The context must be a RuntimeContextInvokeImpl, such as one from
		// InvocationServiceImpl.createRuntimeContext; any other kind throws ClassCastException.
		RuntimeContextInvokeImpl invokeContext = (RuntimeContextInvokeImpl)runContext;
		PHPValue[] args = invokeContext.getArgs();
		XAPIPassSemantics[] passSemantics = invokeContext.getPassSemantics(); 
		PHPValue returnValue = runtimeCallback.invoke(args, passSemantics, false);
		Object nativeReturnValue = TypeConvertor.convertToNativeType(returnValue);
		// The converted result is stored in the context rather than returned, so the caller reads
		// it from there.
		invokeContext.setReturnValue(nativeReturnValue);
    }

	@Override
    public Object invoke(XAPIPassSemantics[] paramPassSemantics, Object[] args) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		if (!runtimeCallback.isInvocable(false, false, true)) {
			throw new XAPIException(XAPIExceptionCode.NotInvokable);
		}
		// A null args array stays null all the way into the runtime, which is how invoke() passes
		// no arguments.
		PHPValue[] runtimeArgs = null;
		if (args != null) {
			runtimeArgs = RuntimeContextInvokeImpl.toRuntimeArgs(args);
		}
		PHPValue returnValue = runtimeCallback.invoke(runtimeArgs, paramPassSemantics, false);
		return TypeConvertor.convertToNativeType(returnValue);
    }

	@Override
    public Object invoke() {
		return invoke(null, null);
    }

	@Override
    public Object invoke(Object... args) {
		// Passes null semantics with the varargs array; an explicit empty array is non-null and is
		// therefore still converted.
		return invoke(null, args);
    }

	@Override
    public void invokeVoid(XAPIPassSemantics[] paramPassSemantics, Object[] args) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		if (!runtimeCallback.isInvocable(false, false, true)) {
			throw new XAPIException(XAPIExceptionCode.NotInvokable);
		}
		PHPValue[] runtimeArgs = null;
		if (args != null) {
			runtimeArgs = RuntimeContextInvokeImpl.toRuntimeArgs(args);
		}
		// Uses the two-argument runtime invoke and does no result conversion.
		runtimeCallback.invoke(runtimeArgs, paramPassSemantics);
    }

	@Override
    public void invokeVoid() {
		invokeVoid(null, null);
    }

	@Override
    public void invokeVoid(Object... args) {
		invokeVoid(null, args);
    }
    
    /**
     * Gives engine code direct access to the wrapped callback.
     */
    public PHPCallback getRuntimeCallback() {
    	return runtimeCallback;
    }

}
