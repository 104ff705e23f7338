package com.ibm.phpj.xapi.types;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.array.XAPIArray;

/**
 * A PHP value of any type. It is read in the form asked for, and set or
 * converted in place when it is write enabled.
 */
public interface XAPIValue
{
	/******************************************************************************************
	 * Serialization
	 ******************************************************************************************/

	SerializationState createSerializationState();

	/**
	 * @return the value in PHP's serialized form
	 */
	byte[] serialize(SerializationState serializationState);

	DeserializationState createDeserializationState();

	/**
	 * Reads this value from serialized bytes.
	 * @return the position just after the value read
	 */
	int deserialize(byte[] serialized, int startingFrom, DeserializationState deserializationState);

	/******************************************************************************************
	 * Reading
	 ******************************************************************************************/

	/**
	 * @return the value as a number, an int or a double; partial allows leading numeric text
	 */
	Object coaxNumber(boolean partial);

	/**
	 * As coaxNumber, but integers come back as long.
	 */
	Object coaxNumber2(boolean partial);

	XAPIValueType getValueType();

	/**
	 * @return the value in the native form of its own type
	 */
	Object get();

	/**
	 * As get, but integers come back as long.
	 */
	Object get2();

	/**
	 * @return the value converted to the given Java type
	 */
	Object get(Class<?> valueType);

	boolean getBoolean();

	double getDouble();

	int getInteger();

	long getLong();

	XAPIResource getResource();

	XAPIArray getArray();

	XAPIObject getObject();

	XAPIString getString();

	boolean isNumeric();

	/******************************************************************************************
	 * Writing (the value must be write enabled)
	 ******************************************************************************************/

	XAPIValue set(Object value);

	XAPIValue setBoolean(boolean value);

	XAPIValue setDouble(double value);

	XAPIValue setInteger(long value);

	XAPIValue setNull();

	XAPIValue setResource(Resource value);

	XAPIValue setArray(XAPIArray value);

	XAPIValue setObject(XAPIObject value);

	XAPIValue setString(String value);

	XAPIValue setString(byte[] value);

	XAPIValue setString(XAPIString value);

	/**
	 * Makes this value a reference of its own, so that it can be written.
	 */
	XAPIValue makeWriteEnabled();

	boolean isWriteEnabled();

	boolean isReference();

	/******************************************************************************************
	 * Conversion in place
	 ******************************************************************************************/

	XAPIArray convertToArray();

	boolean convertToBoolean();

	double convertToDouble();

	int convertToInteger();

	long convertToInteger2();

	XAPIObject convertToObject();

	XAPIString convertToString();

	void convertToNull();
}
