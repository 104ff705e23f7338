/*
 * Iterates the keys of a wrapped PHP array in order and hands each back in Java form. Unlike the
 * plain key iterator, string keys pass through native conversion and the convertStrings option.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class XAPIArrayKeySetIteratorImpl implements Iterator<Object> {

	private XAPIArrayImpl xapiArray;
	private ArrayIterator arrayIterator;
	private boolean convertStrings = false;

	public XAPIArrayKeySetIteratorImpl(XAPIArrayImpl xapiArray, boolean convertStrings) {
		this.xapiArray = xapiArray;
		PHPArray array = this.xapiArray.getArray();
		this.arrayIterator = array.iterator();
		this.convertStrings = convertStrings;
	}

	public boolean hasNext() {
		return this.arrayIterator.hasCurrent();
	}

	public Object next() {

		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}

		Object arrayKey = this.arrayIterator.getKey();
		// The raw key is boxed into a PHPValue so it follows the same TypeConvertor path as
		// values. The extra true argument to convertToNativeType is the only difference from the
		// entry iterator's key handling.
		PHPValue boxedKey = ArrayKey.getBoxedKey(arrayKey);

		Object returnValue = TypeConvertor.convertToNativeType(boxedKey, true);
		returnValue = TypeConvertor.unwrapNativeValue(returnValue, this.convertStrings);

		assert (returnValue != null);
		this.arrayIterator.next();

		return returnValue;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
