package com.ibm.p8.engine.xapi.groovy;

import com.ibm.phpj.reflection.XAPIIterator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterator adaptor for Groovy lists to PHP.
 */
public class GroovyIterator implements XAPIIterator {

	/**
	 * The current position of the iterator.
	 */
	private int currentPosition = 0;
	/**
	 * The values from the list.
	 */
	private Object[] values = new Object[0];

	/**
	 * Initialise the class, converting the iterable into an array, for
	 * iteration.
	 * 
	 * @param iterable
	 *            The iterable value from Groovy
	 */
	public GroovyIterator(Iterable iterable) {

		// The iterable is copied into an array once, so later changes to the source are not seen.
		// An empty iterable makes valid() false straight away.
		ArrayList<Object> valueList = new ArrayList<Object>();
		Iterator<?> iterator = iterable.iterator();

		while (iterator.hasNext()) {
			Object currentValue = iterator.next();
			valueList.add(currentValue);
		}

		this.values = valueList.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIIterator#current()
	 */
	@Override
	public Object current() {
		Object currentValue = null;

		// Past the end this returns null rather than throwing.
		if (this.currentPosition < this.values.length) {
			currentValue = this.values[this.currentPosition];
		}

		return currentValue;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIIterator#key()
	 */
	@Override
	public Object key() {
		// The key is the zero-based position, whatever kind of iterable was supplied.
		return this.currentPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIIterator#next()
	 */
	@Override
	public Object next() {
		// The position advances first, so this returns the next element, or null once past the
		// end.
		this.currentPosition++;
		return current();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIIterator#rewind()
	 */
	@Override
	public Object rewind() {
		this.currentPosition = 0;
		return current();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.phpj.reflection.XAPIIterator#valid()
	 */
	@Override
	public boolean valid() {
		return currentPosition < values.length;
	}

}
