/*
 * Wraps a PHP array for Java callers: reads convert PHP values to Java objects through
 * TypeConvertor, and writes convert Java objects back. The removing, putting and copy-in methods
 * first call makeWriteable, which can swap the held array for a clone. Positions and iterators
 * made earlier keep the array they were built on. copyIn turns nested Java maps into nested PHP
 * arrays. The copyOut and copyOutArray variants walk nested PHP arrays into LinkedHashMaps or
 * Object arrays, caching converted values.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.RecursionCounter;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.array.XAPIArrayCopyOutCallback;
import com.ibm.phpj.xapi.array.XAPIArrayPosition;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XAPIArrayImpl implements Cloneable, XAPIArray, Iterable {

	/**
	 * The PHP array every method reads and writes. makeWriteable may replace it with a clone.
	 */
	private PHPArray array;

	/**
	 * An array value is cast directly. For an object value, the wrapper holds the array returned
	 * by ObjectFacade.getProperties.
	 */
	public XAPIArrayImpl(PHPValue value) {

		if (value.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
			this.array = value.castToArray();
		} else if (value.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
			this.array = ObjectFacade.getProperties(value);
		}
	}

	public XAPIArrayImpl() {
		this(PHPArray.createArray());
	}

	public boolean equals(Object compare) {

		// Equality is identity of the held PHPArray. Two wrappers are equal only when they hold
		// the same instance, not merely equal contents.
		if (compare instanceof XAPIArrayImpl) {
			return ((XAPIArrayImpl) compare).getValue() == this.array;
		}

		return false;
	}

	public XAPIArray clone() {
		return new XAPIArrayImpl(this.array.clone());
	}

	public int hashCode() {
		return this.array.hashCode();
	}

	// Internal Methods

	public PHPValue getValue() {
		return this.array;
	}

	public PHPArray getArray() {
		return this.array;
	}

	// Public Methods

	public Map<Object, Object> getMap() {
		// The no-argument map defaults convertStrings to true, while copyOut() and copyOutArray()
		// default it to false.
		return new XAPIArrayMapImpl(this, true);
	}

	public Map<Object, Object> getMap(boolean convertStrings) {
		return new XAPIArrayMapImpl(this, convertStrings);
	}

	public XAPIArrayPosition getPosition() {
		return new XAPIArrayPositionImpl(this.array);
	}

	public Iterator<Object> iterator() {
		return new XAPIArrayIteratorImpl(this);
	}

	public void clear() {
		this.array.clear();
	}

	public int count(boolean recursive) {
		return (recursive ? this.array.countRecursive(new RecursionCounter()) : this.array.count());
	}

	public boolean containsKey(Object key) {

		// ArrayKey.getKey maps the Java key to the array's key form. A null result is rejected as
		// InvalidArgument, as in get, remove and put.
		Object arrayKey = ArrayKey.getKey(key);

		if (arrayKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		return this.array.keyExists(arrayKey);
	}

	/**
	 * The XAPIString is cast to PHPString and looked up by its ByteString, bypassing
	 * ArrayKey.getKey.
	 */
	public boolean containsKey(XAPIString key) {
		ByteString byteStringKey = ((PHPString) key).getByteString();
		return this.array.keyExists(byteStringKey);
	}

	public boolean containsKey(long key) {
		PHPValue integerKey = PHPInteger.createInt(key);
		return this.array.keyExists(integerKey);
	}

	public boolean containsValue(Object value) {

		ArrayIterator iterator = this.array.iterator();

		// The Java value is converted once. Each element is then compared in order with
		// Operators.compare in COMPARE_EQUAL mode, where 0 is a match. An empty array returns
		// false.
		PHPValue updatedValue = TypeConvertor.convertToRuntimeType(value);

		while (iterator.hasCurrent()) {

			PHPValue currentValue = iterator.getValue();

			if (Operators.compare(updatedValue, currentValue, CompareType.COMPARE_EQUAL) == 0) {
				return true;
			}

			iterator.next();
		}

		return false;
	}

	public Object get(Object key, boolean createIfNone, XAPIValueType valueType) {
		return getInternal(key, createIfNone, valueType, false);
	}

	public Object get2(Object key, boolean createIfNone, XAPIValueType valueType) {
		return getInternal(key, createIfNone, valueType, true);
	}

	/**
	 * Shared by get and get2. intsAsLongs picks convertToNativeType2 over convertToNativeType.
	 * Only a Reference valueType passes true as the lookup's third argument. A null from the array
	 * is returned unconverted.
	 */
	private Object getInternal(Object key, boolean createIfNone, XAPIValueType valueType, boolean intsAsLongs) {
		PHPValue returnValue;

		Object phpKey = ArrayKey.getKey(key);

		if (phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		if (valueType == XAPIValueType.Reference) {
			returnValue = this.array.get(phpKey, createIfNone, true);
		} else {
			returnValue = this.array.get(phpKey, createIfNone, false);
		}

		if (returnValue == null) {
			return returnValue;
		}

		if (intsAsLongs)
			return TypeConvertor.convertToNativeType2(returnValue, valueType);
		else
			return TypeConvertor.convertToNativeType(returnValue, valueType);
	}

	public Object remove(Object key, XAPIValueType valueType) {
		this.makeWriteable();

		PHPValue returnValue;

		Object phpKey = ArrayKey.getKey(key);

		if (phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		returnValue = this.array.remove(phpKey);

		if (returnValue == null) {
			return returnValue;
		}

		return TypeConvertor.convertToNativeType(returnValue, valueType);
	}

	public boolean removeValue(Object value) {

		// makeWriteable runs before the iterator is taken, so the iteration and the later remove
		// act on the same array, which may be the clone.
		this.makeWriteable();

		ArrayIterator iterator = this.array.iterator();

		PHPValue updatedValue = TypeConvertor.convertToRuntimeType(value);

		while (iterator.hasCurrent()) {

			PHPValue currentValue = iterator.getValue();

			if (Operators.compare(updatedValue, currentValue, CompareType.COMPARE_EQUAL) == 0) {

				Object currentKey = iterator.getKey();
				// Only the first match is removed. The method returns at once, so the iterator is
				// not used after the removal.
				this.array.remove(currentKey);
				return true;
			}

			iterator.next();
		}

		return false;
	}

	/**
	 * removeHead and removeHead2 differ only in the converter, convertToNativeType versus
	 * convertToNativeType2. removeTail and removeTail2 pair the same way.
	 */
	public Object removeHead(XAPIValueType valueType) {

		PHPValue returnValue;

		this.makeWriteable();

		returnValue = this.array.removeHead();

		if (returnValue == null) {
			return returnValue;
		}

		return TypeConvertor.convertToNativeType(returnValue, valueType);
	}

	public Object removeHead2(XAPIValueType valueType) {

		PHPValue returnValue;

		this.makeWriteable();

		returnValue = this.array.removeHead();

		if (returnValue == null) {
			return returnValue;
		}

		return TypeConvertor.convertToNativeType2(returnValue, valueType);
	}

	public Object removeTail(XAPIValueType valueType) {

		PHPValue returnValue;

		this.makeWriteable();

		returnValue = this.array.removeTail();

		if (returnValue == null) {
			return returnValue;
		}

		return TypeConvertor.convertToNativeType(returnValue, valueType);
	}

	public Object removeTail2(XAPIValueType valueType) {

		PHPValue returnValue;

		this.makeWriteable();

		returnValue = this.array.removeTail();

		if (returnValue == null) {
			return returnValue;
		}

		return TypeConvertor.convertToNativeType2(returnValue, valueType);
	}

	public void put(Object key, Object value) {
		put(key, value, false);
	}

	public void put(Object key, Object value, boolean putByReference) {
		PHPValue putValue;

		Object phpKey = ArrayKey.getKey(key);

		this.makeWriteable();

		if (phpKey == null) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument);
		}

		putValue = TypeConvertor.convertToRuntimeType(value);

		if (putByReference) {
			// A non-writable value is cloned and given a new reference, so putReference receives
			// that reference rather than the original value.
			if (!putValue.isWritable()) {
				putValue = putValue.clone().newReference();
			}
			this.array.putReference(phpKey, putValue);
		} else {
			this.array.putValue(phpKey, putValue);
		}
	}

	public void putAtHead(Object value, boolean putByReference) {

		this.makeWriteable();

		PHPValue putValue = TypeConvertor.convertToRuntimeType(value);
		this.array.putAtHead(putValue, putByReference);
	}

	public void putAtHead(Object value) {
		this.putAtHead(value, false);
	}

	public boolean putAtTail(Object value, boolean putByReference) {

		this.makeWriteable();

		PHPValue putValue = TypeConvertor.convertToRuntimeType(value);
		return this.array.putAtTail(putValue, putByReference);
	}

	public boolean putAtTail(Object value) {
		return this.putAtTail(value, false);
	}

	/**
	 * Copy-on-write step: a non-writable array is replaced by its clone, so writes land in the
	 * clone and leave the original as it was.
	 */
	private void makeWriteable() {
		if (!this.array.isWritable()) {
			this.array = this.array.clone();
		}

		assert (this.array.isWritable());
	}

	/**
	 * Stores each Java entry as a reference. previousValues, when given, maps each Java object, by
	 * identity, to the reference made for it. A list L under keys a and b therefore yields one
	 * reference stored at both keys. Nested maps become new PHP arrays filled recursively. An
	 * unconvertible value raises UnknownArgumentType, and entries already put stay in place.
	 */
	private void copyIn(PHPArray destination, Map<?, ?> from, Map<Object, PHPValue> previousValues) {

		assert (this.array.isWritable());

		for (Map.Entry<?, ?> entry : from.entrySet()) {
			Object key = ArrayKey.getKey(entry.getKey());
			Object currentValue = entry.getValue();
			PHPValue putValue = (previousValues != null) ? previousValues.get(currentValue) : null;

			if (putValue == null) {
				if (currentValue instanceof Map) {
					Map currentMap = (Map) currentValue;
					putValue = PHPArray.createArray();
					copyIn((PHPArray) putValue, currentMap, previousValues);

				} else {
					putValue = TypeConvertor.convertToRuntimeType(currentValue);
					if (putValue == null) {
						throw new XAPIException(XAPIExceptionCode.UnknownArgumentType);
					}
				}
				// The asserts expect one reference on the inner value before the put and one on
				// the reference after it.
				putValue = putValue.newReference();

				assert (putValue.isRef());
				assert (putValue.deref() != null);
				assert (putValue.deref().getReferences() == 1);

				destination.putReference(key, putValue);

				assert (putValue.getReferences() == 1);

				if (previousValues != null) {
					previousValues.put(currentValue, putValue);
				}
			} else {
				destination.putReference(key, putValue);
			}
		}
	}

	public void copyIn(Map from) {

		this.makeWriteable();
		this.copyIn(this.array, from, new IdentityHashMap<Object, PHPValue>());
	}

	/**
	 * With no cache passed, each occurrence of a shared Java object is converted separately.
	 */
	public void copyIn(Map from, boolean createReferences) {

		if (createReferences) {
			this.copyIn(from);
		} else {
			this.makeWriteable();
			this.copyIn(this.array, from, null);
		}
	}

	/**
	 * A LinkedHashMap keeps the PHP iteration order. previousValues lets an element already seen
	 * reuse its converted object, and nested arrays recurse into nested maps. XAPIObject and
	 * Resource values are stored as null. Because a cached null looks like a miss, such values are
	 * converted again when met later.
	 */
	private Map copyOut(PHPArray source, HashMap<PHPValue, Object> previousValues, boolean convertStrings) {

		Map destination = new LinkedHashMap<Object, Object>();

		ArrayIterator iterator = source.iterator();

		while (iterator.hasCurrent()) {
			Object currentKey = iterator.getKey();
			PHPValue currentValue = iterator.getValue();

			Object putValue = previousValues.get(currentValue);

			if (putValue == null) {
				if (currentValue.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
					PHPArray nextArray = currentValue.castToArray();
					putValue = copyOut(nextArray, previousValues, convertStrings);
				} else {
					putValue = TypeConvertor.convertToNativeType(currentValue);
				}
			}

			putValue = TypeConvertor.unwrapNativeValue(putValue, convertStrings, true);

			if (putValue instanceof XAPIObject || putValue instanceof Resource)
				putValue = null;

			iterator.next();

			Object destinationKey = null;
			// ByteString keys become Java Strings; other keys are kept unchanged.
			if (currentKey instanceof ByteString) {
				destinationKey = ((ByteString) currentKey).getJavaString();
			} else {
				destinationKey = currentKey;
			}

			assert (currentValue != null);
			previousValues.put(currentValue, putValue);
			destination.put(destinationKey, putValue);
		}

		return destination;
	}

	public Map copyOut() {
		return this.copyOut(this.array, new HashMap<PHPValue, Object>(), false);
	}

	public Map<Object, Object> copyOut(boolean convertStrings) {
		return this.copyOut(this.array, new HashMap<PHPValue, Object>(), convertStrings);
	}

	public void copyInArray(Object from) {
		// Reflection lets both object and primitive arrays be read. Each element is appended with
		// putAtTail, so the PHP array assigns the keys.
		for (int index = 0; index < Array.getLength(from); index++) {
			this.putAtTail(Array.get(from, index));
		}
	}

	/**
	 * Follows the same walk as copyOut, but keys are dropped and nested arrays become nested
	 * Object arrays. XAPIObject and Resource values are kept, not nulled.
	 */
	private Object[] copyOutArray(PHPArray source, HashMap<PHPValue, Object> previousValues, boolean convertStrings) {

		ArrayList<Object> arrayList = new ArrayList<Object>();

		ArrayIterator iterator = source.iterator();

		while (iterator.hasCurrent()) {
			PHPValue currentValue = iterator.getValue();

			Object putValue = previousValues.get(currentValue);

			if (putValue == null) {
				if (currentValue.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
					PHPArray nextArray = currentValue.castToArray();
					putValue = copyOutArray(nextArray, previousValues, convertStrings);
				} else {
					putValue = TypeConvertor.convertToNativeType(currentValue);
				}
			}

			putValue = TypeConvertor.unwrapNativeValue(putValue, convertStrings, true);

			iterator.next();

			assert (currentValue != null);
			previousValues.put(currentValue, putValue);
			arrayList.add(putValue);
		}

		return arrayList.toArray();
	}

	public Object[] copyOutArray() {
		return this.copyOutArray(this.array, new HashMap<PHPValue, Object>(), false);
	}

	public Object[] copyOutArray(boolean convertStrings) {
		return this.copyOutArray(this.array, new HashMap<PHPValue, Object>(), convertStrings);
	}

	public Map<Object, Object> copyOut(XAPIArrayCopyOutCallback callback) {
		return this.copyOut(this.array, new HashMap<PHPValue, Object>(), false, callback);
	}

	/**
	 * Keys are converted first, so the callback sees Java Strings. For each uncached value, the
	 * callback receives it as an XAPIValue. If it returns an XAPIValue, arrays recurse under the
	 * same callback and other values are converted and unwrapped. Any other result is stored as
	 * returned. Caching happens only on this first visit.
	 */
	private Map<Object, Object> copyOut(PHPArray source, HashMap<PHPValue, Object> previousValues, boolean convertStrings, XAPIArrayCopyOutCallback callback) {

		Map<Object, Object> destination = new LinkedHashMap<Object, Object>();

		ArrayIterator iterator = source.iterator();

		while (iterator.hasCurrent()) {
			Object currentKey = iterator.getKey();
			PHPValue currentValue = iterator.getValue();

			Object destinationKey = null;
			if (currentKey instanceof ByteString) {
				destinationKey = ((ByteString) currentKey).getJavaString();
			} else {
				destinationKey = currentKey;
			}

			Object putValue = previousValues.get(currentValue);

			if (putValue == null) {
				putValue = callback.onCopy(destinationKey, (XAPIValue) TypeConvertor.convertToNativeType(currentValue, XAPIValue.class));

				if (putValue instanceof XAPIValue) {
					// Any XAPIValue the callback returns must be an XAPIValueImpl, since its PHP
					// value is read through that class.
					PHPValue phpValue = ((XAPIValueImpl) putValue).getValue();
					if (phpValue.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
						PHPArray nextArray = phpValue.castToArray();
						putValue = copyOut(nextArray, previousValues, convertStrings, callback);
					} else {
						putValue = TypeConvertor.convertToNativeType(phpValue);
						putValue = TypeConvertor.unwrapNativeValue(putValue, convertStrings, true);
					}
				}

				assert (currentValue != null);
				previousValues.put(currentValue, putValue);
			}

			iterator.next();
			destination.put(destinationKey, putValue);
		}

		return destination;
	}
}
