/*
 * Wraps one engine PHPValue for extension code, exposing it as plain Java values and letting it be
 * replaced or serialized. Readers convert the held value through TypeConvertor on every call, so
 * nothing is cached between calls. Writers first require a writable value, then either write
 * through a reference or swap the held value for a new one. The convertTo* methods combine the
 * two: they store a converted runtime value and read it back through the matching getter.
 * Serialization runs against the interpreter bound to the calling thread.
 */
package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.library.UnserializedData;
import com.ibm.p8.engine.library.Unserializer;
import com.ibm.p8.engine.library.UnserializerException;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.DeserializationState;
import com.ibm.phpj.xapi.types.SerializationState;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayOutputStream;

public final class XAPIValueImpl implements XAPIValue {

	/**
	 * Replaced outright by deserialize, makeWriteEnabled and the non-reference branch of setValue;
	 * when it is a reference, the other setters write through it instead.
	 */
	private PHPValue value;

	public XAPIValueImpl(PHPValue value) {
		this.value = value;
	}

	public PHPValue getValue() {
		return value;
	}

	@Override
	public SerializationState createSerializationState() {
		return new SerializationData();
	}

	@Override
	public byte[] serialize(SerializationState serializationState) {
		// The state must come from createSerializationState; any other SerializationState
		// implementation fails this cast with ClassCastException.
		SerializationData serializationData = (SerializationData) serializationState;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		value.serialize(runtime, stream, serializationData);
		return stream.toByteArray();
	}

	/**
	 * Same as the three-argument deserialize with startingFrom fixed at 0.
	 */
	public int deserialize(byte[] serialized, DeserializationState deserializationState) {
		UnserializedData deserializationData = (UnserializedData) deserializationState;
		try {
			RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
			Unserializer serializer = new Unserializer(runtime, serialized, 0, deserializationData);
			// Assigned directly rather than through setValue, so a reference held here is
			// replaced, not written through.
			value = serializer.unserializeNext();
			// The returned position can be passed as startingFrom to read the next value from the
			// same buffer.
			return serializer.getCurrentPosition();
		} catch (UnserializerException exception) {
			// Unserializer failures surface to callers only as XAPIException with
			// SerializationFailed, carrying the original as cause.
			throw new XAPIException(XAPIExceptionCode.SerializationFailed, exception);
		}
	}

	@Override
	public DeserializationState createDeserializationState() {
		return new UnserializedData();
	}

	@Override
	public int deserialize(byte[] serialized, int startingFrom, DeserializationState deserializationState) {
		UnserializedData deserializationData = (UnserializedData) deserializationState;
		try {
			RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
			Unserializer serializer = new Unserializer(runtime, serialized,	startingFrom, deserializationData);
			value = serializer.unserializeNext();
			return serializer.getCurrentPosition();
		} catch (UnserializerException exception) {
			throw new XAPIException(XAPIExceptionCode.SerializationFailed, exception);
		}
	}

	@Override
	public Object coaxNumber(boolean partial) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		return TypeConvertor.convertToNativeType(value.coaxNumber(runtime, partial));
	}
	
	@Override
	public Object coaxNumber2(boolean partial) {
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		return TypeConvertor.convertToNativeType(value.coaxNumber(runtime, partial), true);
	}

	@Override
	public XAPIValueType getValueType() {
		return TypeConvertor.getArgumentType(value);
	}

	@Override
	public Object get() {
		return TypeConvertor.convertToNativeType(value);
	}

	@Override
	public Object get2() {
		return TypeConvertor.convertToNativeType(value,true);
	}



	@Override
	public Object get(Class<?> valueType) {
		return TypeConvertor.convertToNativeType(value, valueType);
	}

	@Override
	public boolean getBoolean() {
		return (Boolean) TypeConvertor.convertToNativeType(value, XAPIValueType.Boolean);
	}

	@Override
	public double getDouble() {
		return (Double) TypeConvertor.convertToNativeType(value, XAPIValueType.Double);
	}

	@Override
	public int getInteger() {
		return (Integer) TypeConvertor.convertToNativeType(value, XAPIValueType.Integer);
	}

	/**
	 * Unlike getInteger, this reads through convertToNativeType2 and casts to Long, so the result
	 * is never narrowed to int.
	 */
	@Override
	public long getLong() {
		return (Long) TypeConvertor.convertToNativeType2(value, XAPIValueType.Integer);
	}

	@Override
	public XAPIResource getResource() {
		return (XAPIResource) TypeConvertor.convertToNativeType(value, XAPIValueType.Resource);
	}

	@Override
	public XAPIArray getArray() {
		return (XAPIArray) TypeConvertor.convertToNativeType(value, XAPIValueType.Array);
	}

	@Override
	public XAPIObject getObject() {
		return (XAPIObject) TypeConvertor.convertToNativeType(value, XAPIValueType.Object);
	}

	@Override
	public XAPIString getString() {
		return (XAPIString) TypeConvertor.convertToNativeType(value, XAPIValueType.String);
	}

	/**
	 * checkWriteable method for utility
	 */
	private void checkWriteable() {
		// Guards every mutator; makeWriteEnabled is the way to make a plain value pass this check.
		if (!value.isWritable())
			throw new XAPIException(XAPIExceptionCode.NotPassByReference);
	}

	@Override
	public XAPIValue set(Object value) {
		checkWriteable();

		PHPValue variableValue;
		variableValue = TypeConvertor.convertToRuntimeType(value);

		// The check runs after conversion, so a callback argument is converted first and any
		// failure there wins over ValuesCannotBeCallbacks.
		if (value instanceof XAPIValueCallback) {
			throw new XAPIException(XAPIExceptionCode.ValuesCannotBeCallbacks);
		}

		// Stores a clone of the converted value rather than the converted instance itself.
		variableValue = variableValue.clone();
		setValue(variableValue);
		return this;
	}

	/**
	 * Both branches make later reads see newValue, but only the reference branch also changes what
	 * other holders of the same reference see.
	 */
	private void setValue(PHPValue newValue) {
		if (this.value.isRef()) {
			// I'm a reference, so we'll just set if we can
			this.value.set(newValue);
		} else {
			// I'm not a reference, so I replace this value
			this.value = newValue;
		}
	}

	@Override
	public XAPIValue setBoolean(boolean value) {
		checkWriteable();
		setValue(PHPBoolean.createBool(value));
		return this;
	}

	@Override
	public XAPIValue setDouble(double value) {
		checkWriteable();
		setValue(PHPDouble.createDouble(value));
		return this;
	}

	@Override
	public XAPIValue setInteger(long value) {
		checkWriteable();
		setValue(PHPValue.boxLong(value));
		return this;
	}

	@Override
	public XAPIValue setNull() {
		checkWriteable();
		setValue(PHPNull.NULL);
		return this;
	}

	@Override
	public XAPIValue setResource(Resource value) {
		checkWriteable();
		setValue(PHPResource.createResource(value));
		return this;
	}

	@Override
	public XAPIValue setArray(XAPIArray value) {
		// Arrays and objects go through set, so they get the conversion, callback check and clone
		// that the primitive setters skip.
		return this.set(value);
	}

	@Override
	public XAPIValue setObject(XAPIObject value) {
		return this.set(value);
	}

	@Override
	public XAPIValue setString(String value) {
		checkWriteable();
		setValue(PHPString.create(value));
		return this;
	}

	@Override
	public XAPIValue setString(byte[] value) {
		checkWriteable();
		setValue(PHPString.create(value));
		return this;
	}

	@Override
	public XAPIValue setString(XAPIString value) {
		checkWriteable();
		// A PHPString is stored as it is; any other implementation is copied through its bytes.
		setValue(value instanceof PHPString ? (PHPString)value : PHPString.create(value.getBinaryString()));
		return this;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public XAPIValue makeWriteEnabled() {
		// A value that is already a reference is left untouched; otherwise a clone is wrapped in a
		// new reference, so the caller's original value is never shared.
		if (!isWriteEnabled()) {
			value = value.clone().newReference();
			value.incReferences();
			assert (isWriteEnabled());
		}
		return this;
	}

	@Override
	public XAPIArray convertToArray() {
		checkWriteable();
		set(value.toArray());
		return getArray();
	}

	@Override
	public boolean convertToBoolean() {
		checkWriteable();
		set(value.toBoolean());
		return getBoolean();
	}

	@Override
	public double convertToDouble() {
		checkWriteable();
		set(value.toDouble());
		return getDouble();
	}

	@Override
	public int convertToInteger() {
		checkWriteable();
		set(value.toInteger());
		return getInteger();
	}

	@Override
	public long convertToInteger2() {
		checkWriteable();
		set(value.toInteger());
		return getLong();
	}

	@Override
	public XAPIObject convertToObject() {
		checkWriteable();
		set(value.toObject());
		return getObject();
	}

	@Override
	public XAPIString convertToString() {
		checkWriteable();
		// A value that is already a string is kept without being rewritten.
		if (value.getType() != PHPValue.Types.PHPTYPE_STRING)
			set(PHPString.create(value.getByteString()));
		return getString();
	}

	@Override
	public void convertToNull() {
		checkWriteable();
		// Stores the shared null directly, skipping the conversion and clone that set would do.
		setValue(PHPNull.NULL);
	}

	@Override
	public boolean isWriteEnabled() {
		// Write-enabled and isReference test the same condition, so a value is write-enabled
		// exactly when it is a reference.
		return value.isRef();
	}

	@Override
	public boolean isReference() {
		return value.isRef();
	}

	@Override
	public boolean isNumeric() {
		// Any numeric type other than null counts as numeric, as reported by
		// getNumericType(false).
		return value.getNumericType(false) != PHPValue.Types.PHPTYPE_NULL;
	}
}
