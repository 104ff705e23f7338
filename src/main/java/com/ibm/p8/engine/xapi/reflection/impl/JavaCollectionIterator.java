package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.XAPIIterator;

import java.util.Collection;

/**
 * Implementation of an XAPI iterator for iterating over Java collections from the PHP SAPI 
 */
public class JavaCollectionIterator implements XAPIIterator
{
	/**
	 * The values are a snapshot taken at construction. Later changes to the collection are not
	 * seen by this iterator.
	 */
	private Collection collection = null;
	private int currentPosition = 0;
	private Object[] values = new Object[0];
	
	/**
	 * Constructor
	 * 
	 * @param collection Collection on which we are iterating
	 */
	public JavaCollectionIterator(Collection collection)
	{
		this.collection = collection;
		if(collection != null) {
			// A null collection leaves values empty, so valid() is false straight away.
			this.values = collection.toArray();
		}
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
		// The key is the zero-based position in the snapshot, not a key from the collection.
		return currentPosition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIIterator#next()
	 */
	public Object next()
	{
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
