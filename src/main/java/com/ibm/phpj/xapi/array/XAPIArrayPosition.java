package com.ibm.phpj.xapi.array;

import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Moves the internal pointer of a PHP array backwards and forwards and reads
 * the element it is on.
 */
public interface XAPIArrayPosition
{
	/**
	 * Moves to the first element.
	 */
	XAPIArrayPosition start();

	/**
	 * Moves to the last element.
	 */
	XAPIArrayPosition end();

	/**
	 * @return the current value in the given form, or null when there is none
	 */
	Object current(XAPIValueType valueType);

	/**
	 * @return the current key, a Long or an XAPIString, or null when there is none
	 */
	Object key();

	boolean hasCurrent();

	boolean hasNext();

	/**
	 * @return true if the position moved onto an element
	 */
	boolean next();

	boolean hasPrev();

	/**
	 * @return true if the position moved onto an element
	 */
	boolean prev();
}
