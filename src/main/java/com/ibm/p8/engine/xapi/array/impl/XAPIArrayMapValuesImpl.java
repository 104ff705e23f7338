package com.ibm.p8.engine.xapi.array.impl;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Values view of an array map, in the array's order. The collection cannot be
 * changed through itself.
 */
public final class XAPIArrayMapValuesImpl extends AbstractCollection<Object> {

	private XAPIArrayImpl xapiArray;
	private boolean convertStrings;

	public XAPIArrayMapValuesImpl(XAPIArrayImpl xapiArray, boolean convertStrings) {
		this.xapiArray = xapiArray;
		this.convertStrings = convertStrings;
	}

	@Override
	public Iterator<Object> iterator() {
		return new XAPIArrayMapValuesIteratorImpl(xapiArray, convertStrings);
	}

	@Override
	public int size() {
		return xapiArray.count(false);
	}
}
