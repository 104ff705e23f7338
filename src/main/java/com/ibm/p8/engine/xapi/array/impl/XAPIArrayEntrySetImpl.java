package com.ibm.p8.engine.xapi.array.impl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry set view of an array map. Entries are made as the set is walked; the set
 * cannot be changed through itself.
 */
public final class XAPIArrayEntrySetImpl extends AbstractSet<Map.Entry<Object, Object>> {

	private XAPIArrayMapImpl map;
	private boolean convertStrings;

	public XAPIArrayEntrySetImpl(XAPIArrayMapImpl map, boolean convertStrings) {
		this.map = map;
		this.convertStrings = convertStrings;
	}

	@Override
	public Iterator<Map.Entry<Object, Object>> iterator() {
		return new XAPIArrayEntrySetIteratorImpl(map.getArray(), convertStrings);
	}

	@Override
	public int size() {
		return map.size();
	}
}
