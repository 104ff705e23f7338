/*
 * Gives the XAPI a view of the runtime's constants table. Reads look up a name and convert the
 * stored PHPValue to the requested native type. Writes register a new constant that holds a scalar
 * or null, while writable reads and unsetting end by throwing ConstantsReadOnly. Each call fetches
 * the constants map from the RuntimeInterpreter anew, so this object keeps no copy of its own.
 * Names are encoded with ByteString.createRuntimeEncoded before lookup, and most methods assert
 * that they run on the interpreter's thread and runtime.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.VarMapConstants;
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
 * Implementation (not part of the XAPI) of PHP scripts' constants.
 */
public final class ScriptVariablesConstantsImpl extends ScriptVariablesBase implements ScriptVariables {
	/**
	 * Taken from the interpreter in the constructor and used only inside assert statements, so its
	 * thread checks run only when assertions are enabled.
	 */
	private ThreadCheck threadCheck;
	/**
	 * Supplies both the constants map and the encoding used to turn Java names into ByteString
	 * keys.
	 */
	private RuntimeInterpreter runtimeInterpreter;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	/**
	 * Create an instance of constants accessor for the runtime interpreter.
	 * @param interpreter Runtime interpreter to access
	 */
	public ScriptVariablesConstantsImpl(RuntimeInterpreter interpreter){
		super();
		this.threadCheck = interpreter.getThreadCheck();
		this.runtimeInterpreter = interpreter;
	}

	@Override
	protected Object getVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		// get the Constants from this Runtime
		VarMap varMapConstants = runtimeInterpreter.getConstants();

		// get the PHPValue of the constant
		PHPValue variableValue = varMapConstants.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		// convert the PHPValue to the specified type and return it
		return TypeConvertor.convertToNativeType(variableValue,destinationType);
	}

	/**
	 * Same lookup as getVariableValue, but with no thread assertion, and it converts through
	 * convertToNativeType2 instead of convertToNativeType.
	 */
	@Override
	protected Object getVariableValue2(String variableName, XAPIValueType destinationType){
		// no thread check here
		// get the Constants from this Runtime
		checkVariableName(variableName);
		VarMap varMapConstants = runtimeInterpreter.getConstants();

		// get the PHPValue of the constant
		PHPValue variableValue = varMapConstants.get(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));

		// convert the PHPValue to the specified type and return it
		return TypeConvertor.convertToNativeType2(variableValue,destinationType);
	}

	/**
	 * Constants cannot be handed out for writing, so this method ends by throwing once the name
	 * has passed checkVariableName.
	 */
	@Override
	protected Object getWriteableVariableValue(String variableName, XAPIValueType destinationType) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		throw new XAPIException(XAPIExceptionCode.ConstantsReadOnly, variableName);
	}

	@Override
	protected Object getWriteableVariableValue2(String variableName, XAPIValueType destinationType){
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		throw new XAPIException(XAPIExceptionCode.ConstantsReadOnly, variableName);
	}

	@Override
	protected void setVariableValue(String variableName, Object value,
			boolean caseInsensitive, int extensionId) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		checkVariableName(variableName);

		// A name that already exists is refused, so a constant is defined only once through this
		// accessor: registering FOO a first time stores it, and a second attempt throws
		// ConstantsReadOnly.
		if (isVariable(variableName)) {
			throw new XAPIException(XAPIExceptionCode.ConstantsReadOnly, variableName);
		}

		// The value is converted before the type test because the test inspects the runtime type,
		// not the Java type the caller passed.
		PHPValue variableValue = TypeConvertor.convertToRuntimeType(value);

		// register restrictions:
		// only scalar and null constants are allowed, references are NYI
		PHPValue.Types valueType = variableValue.getType();
		// These three types are rejected, and every other runtime type goes on to be stored.
		if (valueType == PHPValue.Types.PHPTYPE_ARRAY
				|| valueType == PHPValue.Types.PHPTYPE_RESOURCE
				|| valueType == PHPValue.Types.PHPTYPE_OBJECT ) {
			throw new XAPIException(XAPIExceptionCode.OnlyScalarAndNullTypesAllowed, variableName);
		}

		VarMapConstants constants = runtimeInterpreter.getConstants();
		// callbacks are assigned as they are
		// only clone non-callback values that require it
		if( value instanceof XAPIReference ) {
			// Reference values are refused here, after the type test, so a reference to an array
			// fails with OnlyScalarAndNullTypesAllowed rather than NotImplemented.
			throw new XAPIException(XAPIExceptionCode.NotImplemented, variableName);
		} else if ( !(value instanceof XAPIValueCallback) ) {
			variableValue = variableValue.cloneIfReferenced();
		}
		// Only this accessor passes caseInsensitive and extensionId to the map; getExtensionId and
		// getNamesByExtension later read back what is recorded here.
		constants.assignValue(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName),variableValue,caseInsensitive,extensionId);

		// The insert array is built only when DEBUG logging is on, so a normal registration
		// allocates nothing for logging.
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = new Object[]{ variableName, value, caseInsensitive };
			LOGGER.log(SAPILevel.DEBUG, "4021", inserts);
		}
	}

	@Override
	public Set<String> getNames() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		VarMapConstants constants = runtimeInterpreter.getConstants();
		// The map returns ByteString names, and toStringSet decodes them back to Java Strings
		// using the interpreter.
		return toStringSet(runtimeInterpreter, constants.getNames());
	}

	@Override
	public boolean isVariable(String variableName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		VarMapConstants constants = runtimeInterpreter.getConstants();
		// Unlike the other methods, this one does not call checkVariableName; setVariableValue
		// also relies on it to reject redefinition.
		return constants.isVariable(ByteString.createRuntimeEncoded(runtimeInterpreter,variableName));
	}

	@Override
	public ScriptVariables unsetVariable(String variableName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		checkVariableName(variableName);

		// The debug record is written before the exception, so an attempted unset still appears in
		// the log although nothing is removed.
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = new Object[]{ variableName };
			LOGGER.log(SAPILevel.DEBUG, "4020", inserts);
		}

		throw new XAPIException(XAPIExceptionCode.ConstantsReadOnly, variableName);
	}

	@Override
	public Integer getExtensionId(String variableName) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		VarMapConstants constants = runtimeInterpreter.getConstants();
		// Returns the extension ID that assignValue recorded for this constant in
		// setVariableValue.
		return constants.getExtensionId(variableName);
	}

	@Override
	public Set<String> getNamesByExtension(int extensionId) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		VarMapConstants constants = runtimeInterpreter.getConstants();
		// The constants map builds the String set itself, using the interpreter to decode the
		// names.
		return constants.getConstantsStringSetByExtension(runtimeInterpreter, extensionId);
	}
}
