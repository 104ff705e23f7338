package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * One row fetched by fetchAll with FETCH_GROUP or FETCH_UNIQUE: the value of the key column and
 * the row data that goes under that key.
 */
public class GroupOrUniqueEntry {

	private XAPIValue key;
	private XAPIValue value;

	public GroupOrUniqueEntry(XAPIValue key, XAPIValue value) {
		this.key = key;
		this.value = value;
	}

	public XAPIValue getKey() {
		return key;
	}

	public XAPIValue getValue() {
		return value;
	}
}
