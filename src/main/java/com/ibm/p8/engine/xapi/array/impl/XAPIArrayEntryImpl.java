package com.ibm.p8.engine.xapi.array.impl;

import java.util.AbstractMap;

/**
 * A key/value pair of an array, both already converted to native values. The pair
 * is a copy: setValue is not supported.
 */
public final class XAPIArrayEntryImpl extends AbstractMap.SimpleImmutableEntry<Object, Object> {

	public XAPIArrayEntryImpl(Object key, Object value) {
		super(key, value);
	}
}
