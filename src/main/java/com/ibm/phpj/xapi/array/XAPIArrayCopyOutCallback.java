package com.ibm.phpj.xapi.array;

import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Called by the engine array's copyOut(XAPIArrayCopyOutCallback) for each value copied
 * out of an array, to choose what the copy holds.
 */
public interface XAPIArrayCopyOutCallback
{
	/**
	 * @param key the element's key: a Long, or a Java string
	 * @param value the element's value
	 * @return what the copy holds for the element; an XAPIValue returned is
	 * converted to its native form, an array one copied out in turn
	 */
	Object onCopy(Object key, XAPIValue value);
}
