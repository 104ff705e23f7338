package com.ibm.phpj.xapi.array;

import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Iterator;
import java.util.Map;

/**
 * A PHP array: an ordered map of integer and string keys to values.
 * <p>
 * Values go in as native Java values and come out in the form asked for by an
 * {@link XAPIValueType}. The methods ending in 2 give integers as long rather
 * than int.
 * </p>
 */
public interface XAPIArray
{
	XAPIArray clone();

	/******************************************************************************************
	 * Views
	 ******************************************************************************************/

	/**
	 * @return a map view of the array, with string keys and values as Java strings
	 */
	Map<Object, Object> getMap();

	Map<Object, Object> getMap(boolean convertStrings);

	XAPIArrayPosition getPosition();

	/**
	 * @return an iterator over the keys: Long or XAPIString
	 */
	Iterator<Object> iterator();

	/******************************************************************************************
	 * Reading
	 ******************************************************************************************/

	int count(boolean recursive);

	boolean containsKey(Object key);

	/**
	 * @return the value under the key in the given form, or null when there is none
	 * (createIfNone adds a null element first)
	 */
	Object get(Object key, boolean createIfNone, XAPIValueType valueType);

	Object get2(Object key, boolean createIfNone, XAPIValueType valueType);

	/******************************************************************************************
	 * Writing
	 ******************************************************************************************/

	void clear();

	Object remove(Object key, XAPIValueType valueType);

	Object removeHead(XAPIValueType valueType);

	void put(Object key, Object value);

	void put(Object key, Object value, boolean putByReference);

	void putAtHead(Object value);

	boolean putAtTail(Object value);

	boolean putAtTail(Object value, boolean putByReference);

	/******************************************************************************************
	 * Copying
	 ******************************************************************************************/

	/**
	 * Copies a Java map in, nested maps as nested arrays. The same Java object
	 * met twice becomes one PHP value that both elements refer to.
	 */
	void copyIn(Map from);

	void copyIn(Map from, boolean createReferences);

	/**
	 * @return a Java map of the array, nested arrays as nested maps
	 */
	Map copyOut();

	Map<Object, Object> copyOut(boolean convertStrings);

	/**
	 * @return the values of the array in order, nested arrays as Object[]
	 */
	Object[] copyOutArray(boolean convertStrings);
}
