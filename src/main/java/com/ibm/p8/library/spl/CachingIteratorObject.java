/*
 * Holds per-instance state for a caching iterator on top of IteratorIteratorObject: an int of
 * flags, a cache array and one cached value, each with a plain getter and setter. toStringInner
 * calls __toString on a given inner object through the inherited call helper.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;

public class CachingIteratorObject extends IteratorIteratorObject {
	private int flags;
	private XAPIArray cacheArray;
	private Object cachedValue;
	
	public CachingIteratorObject(RuntimeServices services) {
		super(services);
		setRuntimeServices(services);
	}

	public Object toStringInner(XAPIObject inner) {
		// The null argument array invokes __toString with no arguments.
		return call("__toString", inner, null);
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public void setCacheArray(XAPIArray cacheArray) {
		this.cacheArray = cacheArray;
	}
	
	public XAPIArray getCacheArray() {
		return cacheArray;
	}
	
	public void setCachedValue(Object cachedValue) {
		this.cachedValue = cachedValue;
	}
	
	public Object getCachedValue() {
		return cachedValue;
	}
	
}
