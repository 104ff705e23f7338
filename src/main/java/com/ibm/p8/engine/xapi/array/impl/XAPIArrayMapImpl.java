/*
 * Presents a PHP array as a java.util.Map whose operations go to the wrapped XAPIArrayImpl or to
 * its underlying PHPArray. Java keys are first turned into PHP key form by ArrayKey.getKey, and a
 * null result is rejected with InvalidArgument. Values read back pass through
 * TypeConvertor.unwrapNativeValue using the convertStrings flag fixed at construction. The key and
 * entry views are built over this map and the values view over the wrapped array. putAll stores
 * every value as a PHP reference, so that equal source values share one reference.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArrayMap;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * "Java style" map view of a PHP array.
 */
public final class XAPIArrayMapImpl implements XAPIArrayMap {
	private XAPIArrayImpl xapiArray;
	/**
	 * Default flag for unwrapping values in get, put and remove, also handed to every view;
	 * get(key, boolean) overrides it for a single call.
	 */
	private boolean convertStrings;

	public XAPIArrayMapImpl(XAPIArrayImpl xapiArray, boolean convertStrings) {
		this.xapiArray = xapiArray;
		this.convertStrings = convertStrings;
	}

	public PHPValue getValue() {
		return xapiArray.getValue();
	}

	public XAPIArrayImpl getArray() {
		return xapiArray;
	}

	@Override
	public void clear() {
		xapiArray.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		PHPArray array = xapiArray.getArray();
		// A key that ArrayKey cannot map gives null and raises InvalidArgument instead of
		// answering false.
		Object phpKey = ArrayKey.getKey(key);
		if(phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}
		return array.keyExists(phpKey);
	}

	@Override
	public boolean containsValue(Object value) {
		ArrayIterator iterator = xapiArray.getArray().iterator();

		// Convert the value to a runtime type for comparison
		PHPValue updatedValue = TypeConvertor.convertToRuntimeType(value);
		while(iterator.hasCurrent()) {
			PHPValue currentValue = iterator.getValue();
			if(Operators.compare(updatedValue, currentValue, CompareType.COMPARE_EQUAL) == 0) {
				return true;
			}
			iterator.next();
		}
		return false;
	}

	public Object getValue(Object key, boolean convertStrings) {
		Object returnValue = null;

		returnValue = xapiArray.get(key, false, XAPIValueType.Mixed);

		returnValue = TypeConvertor.unwrapNativeValue(returnValue, convertStrings);

		return returnValue;
	}

	@Override
	public Object get(Object key) {
		return getValue(key, convertStrings);
	}

	public Object get(Object key, boolean convertStrings) {
		return getValue(key, convertStrings);
	}

	@Override
	public boolean isEmpty() {
		// Emptiness is derived from size(), so it follows whatever count(false) reports.
		return size() == 0;
	}

	@Override
	public Object put(Object key, Object value) {

		Object phpKey = ArrayKey.getKey(key);
		if(phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		// The old value is read before the write because afterwards the key holds the new value,
		// and Map.put must return what was replaced.
		Object currentValue = get(phpKey);

		xapiArray.put(phpKey, value);

		return TypeConvertor.unwrapNativeValue(currentValue, convertStrings);
	}

	@Override
	public int size() {
		return xapiArray.count(false);
	}

	@Override
	public Object remove(Object key) {
		Object returnValue = null;

		Object phpKey = ArrayKey.getKey(key);
		if(phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		// The removed value is returned in unwrapped form, matching what get would have returned
		// for that key.
		returnValue = xapiArray.remove(phpKey, XAPIValueType.Mixed);

		returnValue = TypeConvertor.unwrapNativeValue(returnValue, convertStrings);

		return returnValue;
	}

	@Override
	public Set<Object> keySet() {
		// Each call builds a new view object; key and entry views wrap this map, while the values
		// view wraps the XAPIArrayImpl directly.
		return new XAPIArrayKeySetImpl(this, convertStrings);
	}

	@Override
	public Collection<Object> values() {
		return new XAPIArrayMapValuesImpl(xapiArray, convertStrings);
	}

	@Override
	public Set<Entry<Object, Object>> entrySet() {
		return new XAPIArrayEntrySetImpl(this, convertStrings);
	}

	@Override
	public void putAll(Map<?, ?> map) {

		PHPArray destination = xapiArray.getArray();

		// Create a map to de-dup values
		Map<Object, PHPValue> outValues = new HashMap<Object, PHPValue>();

		Set<?> entrySet = map.entrySet();
		Iterator<?> iterator = entrySet.iterator();

		while(iterator.hasNext()) {

			Entry<?, ?> nextElement = (Entry<?, ?>)iterator.next();

			// An invalid key throws partway through the loop, and entries written before it stay
			// in the array.
			Object boxedKey = ArrayKey.getKey(nextElement.getKey());
			if(boxedKey == null) {
				throw new XAPIException(XAPIExceptionCode.InvalidArgument);
			}

			Object currentValue = nextElement.getValue();

			PHPValue putValue = outValues.get(currentValue);
			if(putValue == null) {
				// This value isn't already in the array - add to it
				putValue = TypeConvertor.convertToRuntimeType(currentValue);
				// A null conversion means the Java type has no runtime equivalent, reported as
				// UnknownArgumentType.
				if(putValue == null) {
					throw new XAPIException(XAPIExceptionCode.UnknownArgumentType);
				}
				// putReference is given a reference, so a plain value is wrapped with newReference
				// first; the asserts check that the wrapper holds a value.
				if(putValue.isRef() == false)
				{
					putValue = putValue.newReference();
				}
				assert(putValue.isRef());
				assert(putValue.castToReference().deref() != null);
				destination.putReference(boxedKey, putValue);

				outValues.put(currentValue, putValue);

				outValues.put(currentValue, putValue);
			} else {
				// We have already seen this value -> add a reference
				destination.putReference(boxedKey, putValue);
			}
		}
	}
}
