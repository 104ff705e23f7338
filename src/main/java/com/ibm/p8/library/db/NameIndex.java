/*
 * Pairs a public integer index with a public name.
 */
package com.ibm.p8.library.db;

public class NameIndex {

	public String name;
	public int index;

	public NameIndex(int index, String name) {
		this.name = name;
		this.index = index;

	}
}
