package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.XAPIIterator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of an XAPI iterator for iterating over Java objects that 
 * implement Iterable from the PHP SAPI 
 */
public class JavaIterableIterator implements XAPIIterator
{
	private Iterable iterable = null;
	private int currentPosition = 0;
	private Object[] values = new Object[0];
	
	/**
	 * Constructor
	 * 
	 * @param iterable Iterable on which we are iterating
	 */
	public JavaIterableIterator(Iterable iterable)
	{
		// iterable must be non-null. All of its elements are read into an array here, once. An
		// iterable that never ends would never finish this constructor.
		this.iterable = iterable;
		
		ArrayList<Object> valueList = new ArrayList<Object>();
		Iterator iterator = iterable.iterator();
		while(iterator.hasNext()) {
			Object currentValue = iterator.next();
			valueList.add(currentValue);
		}
		
		this.values = valueList.toArray();
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#current()
	 */
	public Object current() {
		Object currentValue = null;

		// Past the end this returns null rather than throwing.
		if(currentPosition < values.length) {
			currentValue = values[currentPosition];
		}

		return currentValue;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#key()
	 */
	public Object key()
	{
		// The key is the zero-based position, not a key from the iterable.
		return currentPosition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#next()
	 */
	public Object next()
	{
		// next() moves forward and then returns the new current value, which is null once the end
		// is passed.
		currentPosition++;
		return current();
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#rewind()
	 */
	public Object rewind()
	{
		currentPosition = 0;
		return current();
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#valid()
	 */
	public boolean valid()
	{
		return currentPosition < values.length;
	}
}
