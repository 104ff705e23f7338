/*
 * Iterates only the keys of a wrapped PHP array, in the array's order, without touching values.
 * Removal is not supported.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPString;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class XAPIArrayIteratorImpl implements Iterator<Object> {

	private XAPIArrayImpl xapiArray;
	private ArrayIterator arrayIterator;

	public XAPIArrayIteratorImpl(XAPIArrayImpl xapiArray) {
		this.xapiArray = xapiArray;
		this.arrayIterator = this.xapiArray.getArray().iterator();
	}

	public boolean hasNext() {
		return this.arrayIterator.hasCurrent();
	}

	public Object next() {

		Object returnValue = null;

		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}

		Object arrayKey = this.arrayIterator.getKey();

		// Integer keys come back as the Long held by the array. Any other key is treated as a
		// ByteString and wrapped with PHPString.create, so callers get a PHP string object rather
		// than a Java String.
		if (arrayKey instanceof Long)
			returnValue = arrayKey;
		else
			returnValue = PHPString.create((ByteString) arrayKey);

		if (returnValue == null) {
			assert (returnValue == null);
			throw new NoSuchElementException();
		}

		assert (returnValue != null);
		this.arrayIterator.next();

		return returnValue;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
