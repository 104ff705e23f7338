/*
 * Exposes the current local variable table, as returned by RuntimeInterpreter.getLocals, to the
 * XAPI. Plain reads use get and writable reads use getWritable, then convert the PHPValue to the
 * requested native type. Writes copy a plain value or bind a reference, and unset removes the
 * entry. Callback values and case-insensitive writes are refused, and extension-ID queries throw
 * NotImplemented. The locals map is fetched anew on every call, names are encoded with
 * ByteString.createRuntimeEncoded, and every method except the constructor asserts that it runs on
 * the interpreter's thread and runtime.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Implementation (not part of the XAPI) of PHP scripts' local variables.
 * Local variables can never have a callback defined for them.
 */
public final class ScriptVariablesLocalsImpl extends ScriptVariablesBase implements ScriptVariables {
	/**
	 * Used only inside assert statements, so its thread checks run only when assertions are
	 * enabled.
	 */
	private ThreadCheck threadCheck;
	/**
	 * Asked on every call for its current locals map, so the accessor always works against
	 * whatever table getLocals returns at that moment.
	 */
	private RuntimeInterpreter runtimeInterpreter;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Create an instance of variables accessor for the locals of the runtime interpreter.
	 * @param interpreter Runtime interpreter to access
	 */
	public ScriptVariablesLocalsImpl(RuntimeInterpreter interpreter){
		super();
		this.threadCheck = interpreter.getThreadCheck();
		this.runtimeInterpreter = interpreter;
	}

	@Override
	protected Object getVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);
		// Reference destinations are excluded from plain reads only by this assertion; the
		// getWritable methods below carry no such check.
		assert (destinationType != XAPIValueType.Reference);

		VarMap varMapVariables =  runtimeInterpreter.getLocals();
		PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType(variableValue,destinationType);
	}

	@Override
	protected Object getVariableValue2(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);
		// Differs from getVariableValue only in converting through convertToNativeType2.
		assert (destinationType != XAPIValueType.Reference);

		VarMap varMapVariables =  runtimeInterpreter.getLocals();
		PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType2(variableValue,destinationType);
	}

	@Override
	protected Object getWriteableVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap varMapVariables = runtimeInterpreter.getLocals();
		// Uses getWritable where the read path uses get, and has no Reference assertion, so
		// reference destinations are only expected here.
		PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType(variableValue,destinationType);
	}

	@Override
	protected Object getWriteableVariableValue2(String variableName, XAPIValueType destinationType){
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap varMapVariables = runtimeInterpreter.getLocals();
		PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType2(variableValue,destinationType);
	}

	@Override
	protected void setVariableValue(String variableName, Object value,
			boolean caseInsensitive, int extensionId) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		// The value is converted before any restriction is tested, so even a request that is
		// refused has been converted first.
		PHPValue variableValue = TypeConvertor.convertToRuntimeType(value);

		// register restrictions:
		// case insensitivity NYI
		//  - local variables can never have a callback defined for them
		// extension ID NYI, constants only
		if (caseInsensitive) {
			// A case-insensitive request throws before the locals map is fetched or changed.
			throw new XAPIException(XAPIExceptionCode.CaseInsensitiveNotSupported, variableName);
		}
 		VarMap locals = runtimeInterpreter.getLocals();

		// A callback is refused before any assignment, so setting a callback on a local leaves the
		// table unchanged and throws LocalVariablesCannotBeCallbacks.
		if ((value instanceof XAPIValueCallback)) { // disable callbacks in locals 
			throw new XAPIException(XAPIExceptionCode.LocalVariablesCannotBeCallbacks,variableName);
		} else if (!(value instanceof XAPIReference)) {
					// A plain value passes through cloneIfReferenced before assignValue; since
					// callbacks are already excluded, every non-reference value takes this path.
					variableValue = variableValue.cloneIfReferenced();
					locals.assignValue(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName), variableValue);

		} else {
			// A reference must convert to a writable value. The cast below expects that value to
			// be a PHPReference, which assignRef binds to the local name instead of copying it.
			if (! variableValue.isWritable()) {
				throw new XAPIException(XAPIExceptionCode.NotPassByReference,variableName);
			}
			locals.assignRef(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName), (PHPReference) variableValue);
		}

		// Reached only after a successful assignment, because each refused case throws first.
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        Object[] inserts = new Object[]{ variableName, value };
	        LOGGER.log(SAPILevel.DEBUG, "4023", inserts);
        }

	}

	@Override
	public Set<String> getNames() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		VarMap locals = runtimeInterpreter.getLocals();
		return toStringSet(runtimeInterpreter, locals.getNames());
	}

	@Override
	public boolean isVariable(String variableName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		VarMap locals = runtimeInterpreter.getLocals();
		return locals.isVariable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));
	}

	@Override
	public ScriptVariables unsetVariable(String variableName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap locals = runtimeInterpreter.getLocals();
		// Removes the entry before logging. The method returns this so callers can chain further
		// calls.
		locals.unset(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
	        Object[] inserts = new Object[]{ variableName };
	        LOGGER.log(SAPILevel.DEBUG, "4022", inserts);
        }

		return this;
	}
	/**
	 * Extension IDs exist only for constants, so after the thread assertion this method always
	 * throws NotImplemented.
	 */
	@Override
	public Integer getExtensionId(String variableName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// extension IDs are only recorded for constants
		throw new XAPIException(XAPIExceptionCode.NotImplemented, variableName);	
	}

	/**
	 * Always throws NotImplemented for the same reason, whatever extensionId is passed.
	 */
	@Override
	public Set<String> getNamesByExtension(int extensionId) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// extension IDs are only recorded for constants
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

}
