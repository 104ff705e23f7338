/*
 * Walks a wrapped PHP array in its own order and returns each key and value in Java form inside a
 * new XAPIArrayEntryImpl. The ArrayIterator is taken once, in the constructor. hasNext reads its
 * current-position flag, and next converts the current entry and then advances.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class XAPIArrayEntrySetIteratorImpl implements Iterator<Map.Entry<Object, Object>> {

	private XAPIArrayImpl xapiArray;
	private ArrayIterator arrayIterator;
	private boolean convertStrings = false;

	public XAPIArrayEntrySetIteratorImpl(XAPIArrayImpl xapiArray, boolean convertStrings) {
		this.xapiArray = xapiArray;
		PHPArray array = this.xapiArray.getArray();
		this.arrayIterator = array.iterator();
		this.convertStrings = convertStrings;
	}

	public boolean hasNext() {
		return this.arrayIterator.hasCurrent();
	}

	public Map.Entry<Object, Object> next() {

		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}

		// The key and the value both go through convertToNativeType and then unwrapNativeValue.
		// The convertStrings flag steers only the second step.
		Object arrayKey_ = this.arrayIterator.getKey();
		PHPValue boxedKey = ArrayKey.getBoxedKey(arrayKey_);

		Object nativeKey_ = null;
		nativeKey_ = TypeConvertor.convertToNativeType(boxedKey);
		nativeKey_ = TypeConvertor.unwrapNativeValue(nativeKey_, this.convertStrings);

		PHPValue value = this.arrayIterator.getValue();
		Object nativeValue_ = null;
		nativeValue_ = TypeConvertor.convertToNativeType(value);
		nativeValue_ = TypeConvertor.unwrapNativeValue(nativeValue_, this.convertStrings);

		Map.Entry<Object, Object> returnValue = new XAPIArrayEntryImpl(nativeKey_, nativeValue_);
		assert returnValue != null;

		// The cursor advances only after the entry is built, so a conversion that throws leaves it
		// on the same element.
		this.arrayIterator.next();
		return returnValue;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
