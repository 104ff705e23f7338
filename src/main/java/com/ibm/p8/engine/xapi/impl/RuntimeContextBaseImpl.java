package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.array.impl.XAPIArrayImpl;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIResourceImpl;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.logging.Logger;

/**
 * Base for runtime contexts. Subclasses supply the argument lookup, and every accessor asserts
 * that it runs on the thread and runtime taken from the interpreter at construction.
 */
abstract public class RuntimeContextBaseImpl implements RuntimeContext {
	private ThreadCheck threadCheck;

	private Object returnValue = null;
	private boolean isReturnValueRedundant = false;
	private RuntimeInterpreter runtimeInterpreter = null;
	private static final Logger LOGGER = P8LogManager._instance.getLogger(
			SAPIComponent.Parser);

	/**
	 * Indexes are zero based. The getters here rely on this method to throw XAPIException for an
	 * index out of range.
	 */
	abstract protected PHPValue getRuntimeArgument(int argumentIndex);

	/**
	 * Must return the argument as a reference, or throw NotPassByReference when it cannot be
	 * written. Most setters depend on this and do not check isRef themselves.
	 */
	abstract protected PHPReference getWritableRuntimeArgument(int argumentIndex);

	@Override
	public RuntimeServices getRuntimeServices() {
		return runtimeInterpreter.getRuntimeServices();
	}

	public RuntimeContextBaseImpl(RuntimeInterpreter runtimeInterpreter) {
		// The thread check is captured once, so the context stays tied to this interpreter's
		// thread and runtime for its lifetime.
		this.threadCheck = runtimeInterpreter.getThreadCheck();
		this.runtimeInterpreter = runtimeInterpreter;
	}

	@Override
	public boolean isAssignable(int parameterNo, Class<?> clazz) {
		// Probes by trying the conversion. Any XAPIException, including one for an index out of
		// range, yields false. Other exceptions still propagate.
		try {
			getArgument(parameterNo, clazz);
			return true;
		} catch (XAPIException exception) {
			return false;
		}
	}

	@Override
	public XAPIValueType getArgumentType(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue parameter = getRuntimeArgument(argumentIndex);

		return TypeConvertor.getArgumentType(parameter);
	}

	@Override
	public Object getReturnValue() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return returnValue;
	}

	/**
	 * @throws XAPIException
	 *             if the value to be set is a callback
	 */
	@Override
	public RuntimeContext setReturnValue(Object value) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// The check runs before the assignment, so a rejected callback leaves the earlier return
		// value in place.
		if (value instanceof XAPIValueCallback) {
			throw new XAPIException(XAPIExceptionCode.ReturnValuesCannotBeCallbacks);
		}

		returnValue = value;

		return this;
	}

	@Override
	public XAPIValue createValue() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// A new value starts as PHP null.
		PHPValue value = PHPNull.NULL;

		return new XAPIValueImpl(value);
	}

	@Override
	public XAPIResource createResource(Resource resource) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue value = PHPResource.createResource(resource);

		return new XAPIResourceImpl(value);
	}

	@Override
	public XAPIArray createArray() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue array = PHPArray.createArray();

		return new XAPIArrayImpl(array);
	}

	@Override
	public XAPIString createString(String string) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return PHPString.create(string);
	}

	@Override
	public XAPIString createString(byte[] buffer) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// The buffer is cloned, so later changes the caller makes to its array do not reach the
		// string.
		return PHPString.create(buffer.clone());
	}

	@Override
	public XAPIString createString(byte[] buffer, int offset, int length) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// A zero or negative length returns the shared empty string without reading the buffer, so
		// offset is not checked in that case.
		if (length > 0) {
			return PHPString.create(buffer, offset, length);
		}

		return PHPString.EMPTY;
	}

	@Override
	public Object getArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// Mixed lets the converter choose the Java type from the argument's runtime type.
		return TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Mixed);
	}

	/**
	 * Returns the argument converted with convertToNativeType2.
	 * 
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 */
	@Override
	public Object getArgument2(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return TypeConvertor.convertToNativeType2(getRuntimeArgument(argumentIndex), XAPIValueType.Mixed);
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 */
	@Override
	public Object getArgument(int argumentIndex, Class<?> clazz) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), clazz);
	}

	@Override
	public Object unwrapValue(Object valueObject, boolean trueString) {
		return TypeConvertor.unwrapNativeValue(valueObject, trueString);
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a XAPIValue
	 */
	@Override
	public XAPIValue getValueArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return (XAPIValue) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Value);
	}

	@Override
	public byte[] getBinaryStringArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// The argument's bytes are returned with no type conversion. An index out of range throws
		// from getRuntimeArgument.
		return getRuntimeArgument(argumentIndex).getByteArray();
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a XAPIArray
	 */
	@Override
	public XAPIArray getArrayArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return (XAPIArray) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Array);
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a XAPIObject
	 */
	@Override
	public XAPIObject getObjectArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return (XAPIObject) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Object);
	}

	/**
	 * Values outside the int range are clamped to it and logged.
	 * 
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP integer
	 */
	@Override
	public int getIntegerArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// convertToNativeType2 gives a Long here. Any other result fails the cast with
		// ClassCastException.
		Long rv = (Long) TypeConvertor.convertToNativeType2(getRuntimeArgument(argumentIndex), XAPIValueType.Integer);
		
		// The value is clamped to the int range. For example, 3000000000 returns 2147483647 and
		// -3000000000 returns -2147483648. The isLoggable guard skips building the inserts when
		// debug is off.
		if (rv < Integer.MIN_VALUE) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { rv };
				LOGGER.log(SAPILevel.DEBUG, "2016", inserts);
			}

			return Integer.MIN_VALUE;
		} else if (rv > Integer.MAX_VALUE) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { rv };
				LOGGER.log(SAPILevel.DEBUG,  "2016", inserts);
			}

			return Integer.MAX_VALUE;
		}
		
		return rv.intValue();
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP integer
	 */
	@Override
	public long getLongArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// This takes the same Long path as getIntegerArgument but needs no clamping, because a
		// long holds the full value.
		return ((Long) TypeConvertor.convertToNativeType2(getRuntimeArgument(argumentIndex),
				XAPIValueType.Integer)).longValue();
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP double
	 */
	@Override
	public double getDoubleArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return ((Double) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Double))
				.doubleValue();
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP boolean
	 */
	@Override
	public boolean getBooleanArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return ((Boolean) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.Boolean))
				.booleanValue();
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 */
	@Override
	public Object getArgCoaxNumber(int argumentIndex, boolean okAsNumeric) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Coaxing uses the thread-local runtime, not the interpreter stored in this context.
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		
		return TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex).coaxNumber(runtime, okAsNumeric), XAPIValueType.Mixed); 
	}
	
	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 */
	@Override
	public Object getArgCoaxNumber2(int argumentIndex, boolean okAsNumeric) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		
		return TypeConvertor.convertToNativeType2(getRuntimeArgument(argumentIndex).coaxNumber(runtime, okAsNumeric), XAPIValueType.Mixed); 
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP resource
	 */
	@Override
	public XAPIResource getResourceArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return (XAPIResource) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex),
				XAPIValueType.Resource);
	}

	/**
	 * @throws XAPIException
	 *             if argumentIndex is out of range
	 * @throws ClassCastException
	 *             if the argument is not a PHP string
	 */
	@Override
	public XAPIString getStringArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return (XAPIString) TypeConvertor.convertToNativeType(getRuntimeArgument(argumentIndex), XAPIValueType.String);
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setValueArgument(int argumentIndex, XAPIValue value) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		return setArgument(argumentIndex, value);
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setArgument(int argumentIndex, Object value) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getRuntimeArgument(argumentIndex);
		
		// Only references are written. A non-reference argument throws NotPassByReference and
		// nothing is stored.
		if (invokeArgument.isRef()) {
			
			PHPValue parameter = TypeConvertor.convertToRuntimeType(value);
			/**
			 * Don't clone for callback values
			 */
			if (!(value instanceof XAPIValueCallback)) {
				// Other values are cloned, so the reference does not hold the object the
				// conversion returned.
				parameter = parameter.clone();
			}
			invokeArgument.castToReference().set(parameter);
			// After the set, the reference must report the type of the assigned value.
			assert invokeArgument.getType() == parameter.getType();
		} else {
			throw new XAPIException(XAPIExceptionCode.NotPassByReference);
		}

		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setStringArgument(int argumentIndex, String string) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// getWritableRuntimeArgument throws when the argument cannot be written, so no isRef check
		// is needed here.
		PHPReference invokeArgument = getWritableRuntimeArgument(argumentIndex);

		invokeArgument.set(PHPString.create(string));
		
		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setStringArgument(int argumentIndex, byte[] byteArray) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);

		invokeArgument.set(PHPString.create(byteArray));

		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setStringArgument(int argumentIndex, XAPIString string) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);

		// Only PHPString implementations are accepted. With assertions off, any other XAPIString
		// fails the cast with ClassCastException.
		assert string instanceof PHPString;
		invokeArgument.set((PHPString) string);
		
		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setIntegerArgument(int argumentIndex, long integer) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);

		invokeArgument.set(PHPInteger.createInt(integer));

		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setBooleanArgument(int argumentIndex, boolean bool) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);

		invokeArgument.set(PHPBoolean.createBool(bool));

		return this;
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setDoubleArgument(int argumentIndex, double dbl) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getRuntimeArgument(argumentIndex);

		// This checks isRef on the argument itself instead of going through
		// getWritableRuntimeArgument.
		if (invokeArgument.isRef()) {
			invokeArgument.set(PHPDouble.createDouble(dbl));
		} else {
			throw new XAPIException(XAPIExceptionCode.NotPassByReference);
		}

		return this;
	}
	
	/**
	 * 
	 * @throws XAPIException
	 * if the parameter is not by reference 
	 */
	@Override
	public RuntimeContext setResourceArgument(int argumentIndex, XAPIResource resource) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);
		
		// The underlying Resource is wrapped in a new PHP resource value.
		invokeArgument.set(PHPResource.createResource(resource.getResource()));
		
		return this;
	}

	@Override
	public RuntimeContext setResourceArgument(int argumentIndex, Resource resource) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);
		
		invokeArgument.set(PHPResource.createResource(resource));
		
		return this;
	}
	

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setArrayArgument(int argumentIndex, XAPIArray array) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// Arrays go through setArgument, so they are converted and cloned as any other value
		// there.
		return setArgument(argumentIndex, array);
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setObjectArgument(int argumentIndex, XAPIObject object) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// Objects go through setArgument, with the same conversion and cloning.
		return setArgument(argumentIndex, object);
	}

	/**
	 * @throws XAPIException
	 *             if the parameter is not by reference
	 */
	@Override
	public RuntimeContext setNullArgument(int argumentIndex) {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		PHPValue invokeArgument = getWritableRuntimeArgument(argumentIndex);

		invokeArgument.set(PHPNull.NULL);

		return this;
	}
	
	/**
	 * Coaxes the given string into a number through the runtime's variable
	 * service.
	 */
	@Override
	public Object coaxNumber(String numeric, boolean allowHexadecimal) {

		// There is no thread assertion here. The call is delegated to the variable service of the
		// stored interpreter.
		return runtimeInterpreter.getRuntimeServices().getVariableService().coaxNumber(numeric, allowHexadecimal);
		
	}

	/**
	 * Coaxes the given string into a number through the runtime's variable
	 * service, using coaxNumber2.
	 */
	@Override
	public Object coaxNumber2(String numeric, boolean allowHexadecimal) {

		return runtimeInterpreter.getRuntimeServices().getVariableService().coaxNumber2(numeric, allowHexadecimal);
		
	}

	@Override
	public XAPIFunction getFunctionInformation() {
		assert threadCheck.assertableCheckCallingThreadAndRuntime();

		// Returns null in this class.
		return null;
	}

	@Override
	public boolean isReturnValueRedundant() {
		return isReturnValueRedundant;
	}

	@Override
	public RuntimeContext setReturnValueRedundant(boolean redundant) {
		// The flag is only stored here. Returning this allows chained calls.
		isReturnValueRedundant = redundant;
		return this;
	}

	public RuntimeInterpreter getInterpreter() {
		return runtimeInterpreter;
	}

	/**
	 * Exposed so subclasses, which cannot reach the private threadCheck, can make the same
	 * assertion.
	 */
	public boolean assertableCheckCallingThreadAndRuntime() {
		return threadCheck.assertableCheckCallingThreadAndRuntime();
	}

}
