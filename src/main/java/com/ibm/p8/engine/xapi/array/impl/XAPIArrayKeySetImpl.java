package com.ibm.p8.engine.xapi.array.impl;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Key set view of an array map. The set cannot be changed through itself.
 */
public final class XAPIArrayKeySetImpl extends AbstractSet<Object> {

	private XAPIArrayMapImpl map;
	private boolean convertStrings;

	public XAPIArrayKeySetImpl(XAPIArrayMapImpl map, boolean convertStrings) {
		this.map = map;
		this.convertStrings = convertStrings;
	}

	@Override
	public Iterator<Object> iterator() {
		return new XAPIArrayKeySetIteratorImpl(map.getArray(), convertStrings);
	}

	@Override
	public int size() {
		return map.size();
	}
}
