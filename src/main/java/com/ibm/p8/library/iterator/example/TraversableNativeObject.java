/*
 * Walks a fixed four-string array by index: rewind sets the index to 0 and next adds one. Once the
 * index reaches 4, valid turns false and current yields null.
 */
package com.ibm.p8.library.iterator.example;

import com.ibm.phpj.reflection.XAPIIterator;

public class TraversableNativeObject implements XAPIIterator {
	
	String[] values = {"first","second","third","fourth"};
	int key = 0;
	
	public Object current() {
		if( key < values.length ) {
			return values[key];
		} else {
			return null;
		}
		
	}

	public Object key() {
		return (long)key;
	}

	public Object next() {
		key = key +1;
		return null;
	}

	public Object rewind() {
		key = 0;
		return null;
	}

	public boolean valid() {
		return key < values.length;			
	}

}
