/*
 * Exposes the runtime's global variable table to the XAPI. Plain reads look a name up with get,
 * and writable reads use getWritable; both then convert the PHPValue to the requested native type.
 * Writes either copy a converted value into the table or bind the name to a reference, and unset
 * removes the entry. Each call fetches the globals map from the RuntimeInterpreter anew and
 * encodes the name with ByteString.createRuntimeEncoded. Case-insensitive writes and both
 * extension-ID queries throw, and every method except the constructor asserts that it runs on the
 * interpreter's thread and runtime.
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
 * Implementation (not part of the XAPI) of PHP scripts' global variables.
 */
public final class ScriptVariablesGlobalsImpl extends ScriptVariablesBase implements ScriptVariables {
	/**
	 * Used only inside assert statements, so its checks are skipped when assertions are disabled.
	 */
	private ThreadCheck threadCheck;
	private RuntimeInterpreter runtimeInterpreter;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Create an instance of variables accessor for the globals of the runtime interpreter.
	 * @param interpreter Runtime interpreter to access
	 */
	public ScriptVariablesGlobalsImpl(RuntimeInterpreter interpreter){
		super();
		this.threadCheck = interpreter.getThreadCheck();
		this.runtimeInterpreter = interpreter;
	}

	@Override
	protected Object getVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);
		// Reference destinations are kept off the plain read path, but only by an assertion; the
		// writable methods below carry no such check.
		assert (destinationType != XAPIValueType.Reference);

		VarMap varMapVariables = runtimeInterpreter.getGlobals();
		PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType(variableValue,destinationType);
	}

	@Override
	protected Object getVariableValue2(String variableName, XAPIValueType destinationType) {
		// Differs from getVariableValue only in calling convertToNativeType2; unlike the constants
		// version, it keeps the thread assertion.
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);
		assert (destinationType != XAPIValueType.Reference);

		VarMap varMapVariables = runtimeInterpreter.getGlobals();
		PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType2(variableValue,destinationType);	
	}

	@Override
	protected Object getWriteableVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap varMapVariables = runtimeInterpreter.getGlobals();
		// getWritable is used where getVariableValue uses get, and this is the only read path
		// without the Reference assertion.
		PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType(variableValue,destinationType);
	}

	@Override
	protected Object getWriteableVariableValue2(String variableName, XAPIValueType destinationType){
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap varMapVariables = runtimeInterpreter.getGlobals();
		PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		return TypeConvertor.convertToNativeType2(variableValue,destinationType);
	}

	@Override
	protected void setVariableValue(String variableName, Object value,
			boolean caseInsensitive, int extensionId) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		// Conversion runs before the case-sensitivity check, so a request that is refused below
		// has still been converted.
		PHPValue variableValue = TypeConvertor.convertToRuntimeType(value);

		// register restrictions:

		// case sensitivity NYI
		if (caseInsensitive) {
			// Any case-insensitive request throws before the map is touched, so the table is left
			// unchanged.
			throw new XAPIException(XAPIExceptionCode.CaseInsensitiveNotSupported, variableName);
		}

		// extension ID NYI, constants only
 		VarMap globals = runtimeInterpreter.getGlobals();

        // Non-reference values are stored by value; callbacks skip the clone so the converted
        // callback object itself is what gets assigned.
        if( !(value instanceof XAPIReference) ){
        	// callbacks are assigned as they are
        	// only clone non-callback values that require it
        	if( !(value instanceof XAPIValueCallback) ) {
        		variableValue = variableValue.cloneIfReferenced();
        	}
        	globals.assignValue(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName), variableValue);
        } else {
        	// A reference must convert to a writable value. The cast below expects that conversion
        	// to yield a PHPReference, which assignRef binds to the global name instead of copying
        	// it.
        	if (! variableValue.isWritable()) {
        		throw new XAPIException(XAPIExceptionCode.NotPassByReference,variableName);
        	}
        	globals.assignRef(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName), (PHPReference) variableValue);
        }

        // The log record is written only after a successful assignment, because every failure
        // above throws first.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = new Object[]{ variableName, value };
            LOGGER.log(SAPILevel.DEBUG, "4025", inserts);
        }
	}

	@Override
	public Set<String> getNames() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		VarMap global = runtimeInterpreter.getGlobals();
		return toStringSet(runtimeInterpreter, global.getNames());
	}

	@Override
	public boolean isVariable(String variableName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		VarMap global = runtimeInterpreter.getGlobals();
		return global.isVariable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));
	}

	@Override
	public ScriptVariables unsetVariable(String variableName) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		VarMap global = runtimeInterpreter.getGlobals();
		// Removes the entry from the globals map before logging. The method then returns this, so
		// callers can chain further calls.
		global.unset(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = new Object[]{ variableName };
			LOGGER.log(SAPILevel.DEBUG, "4024", inserts);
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
	 * Always throws NotImplemented for the same reason as getExtensionId, whatever extensionId is
	 * passed.
	 */
	@Override
	public Set<String> getNamesByExtension(int extensionId) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// extension IDs are only recorded for constants
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
}
