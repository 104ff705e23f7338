/*
 * Walks the values of a PHP array in order, using one ArrayIterator taken from the array when the
 * iterator is built. Each value is converted to a native Java type and then unwrapped with the
 * convertStrings flag; removal through the iterator is rejected.
 */
package com.ibm.p8.engine.xapi.array.impl;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the values in an array
 */
public final class XAPIArrayMapValuesIteratorImpl implements Iterator<Object> {

	private XAPIArrayImpl xapiArray;
	/**
	 * The cursor of this iterator is the only iteration state and is advanced only by next().
	 */
	private ArrayIterator arrayIterator;
	private boolean convertStrings;

	public XAPIArrayMapValuesIteratorImpl(XAPIArrayImpl xapiArray, boolean convertStrings) {
		this.xapiArray = xapiArray;
		PHPArray array = this.xapiArray.getArray();
		this.arrayIterator = array.iterator();
		this.convertStrings = convertStrings;
	}

	@Override
	public boolean hasNext() {
		return arrayIterator.hasCurrent();
	}

	@Override
	public Object next() {
			if(!hasNext()) {
				throw new NoSuchElementException();
			}
			PHPValue currentValue = arrayIterator.getValue();
			Object returnValue = TypeConvertor.convertToNativeType(currentValue);
			returnValue = TypeConvertor.unwrapNativeValue(returnValue, convertStrings);
			assert(returnValue != null);
			// The cursor moves only after the value is read, so hasNext() then reports on the
			// following element.
			arrayIterator.next();
			return returnValue;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
