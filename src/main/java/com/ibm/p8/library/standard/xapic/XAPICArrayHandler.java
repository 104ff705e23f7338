/*
 * Exposes PHP array operations to native callers as untyped Object arguments, casting each one to
 * XAPIArray before calling its methods, so any other argument type throws ClassCastException. The
 * iteration methods share the array's own cursor, so calls on one array affect each other.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValueType;

public class XAPICArrayHandler implements XAPICCallbackHandler {

	/**
	 * Set only by initHandler; createArray dereferences it, so initHandler must run before arrays
	 * are created.
	 */
	private RuntimeServices runtimeServices;
	
	public void initHandler(RuntimeServices runtimeServices,
			XAPICLibrary nativeLibrary) {
		this.runtimeServices = runtimeServices;
	}
	
    public Object createArray() {
    	return runtimeServices.getVariableService().createArray();
    }
    public int getArrayLength(Object array) {
    	return ((XAPIArray) array).count(false);
    }
    /**
     * Iteration order: start or end the cursor here, read with hasCurrent, the data and key
     * getters, then step with moveForwards or moveBackwards.
     */
    public void resetArrayCursor(Object array) {
    	((XAPIArray) array).getPosition().start();
    }
    public void resetArrayCursorLast(Object array) {
    	((XAPIArray) array).getPosition().end();
    }
    public Object getCurrentArrayElementData(Object array) {
    	// Requests the value as Mixed rather than a fixed type.
    	return ((XAPIArray) array).getPosition().current(XAPIValueType.Mixed);
    }
    public Object getCurrentArrayElementKey(Object array) {
    	return ((XAPIArray) array).getPosition().key();
    }
    public boolean hasCurrent(Object array) {
    	return ((XAPIArray) array).getPosition().hasCurrent();
    }
    public boolean hasNext(Object array) {
    	return ((XAPIArray) array).getPosition().hasNext();
    }
    public boolean moveForwards(Object array) {
    	return ((XAPIArray) array).getPosition().next();
    }	
    public boolean moveBackwards(Object array) {
    	return ((XAPIArray) array).getPosition().prev();
    }
    public Object getArrayElement(Object array, Object key) {
    	return ((XAPIArray) array).get(key, false, XAPIValueType.Mixed);
    }
    public void setArrayElement(Object array, Object key, Object data) {
    	((XAPIArray) array).put(key, data);
    }
    /**
     * Appends after the last element; the caller supplies no key.
     */
    public void setNextArrayElement(Object array, Object data) {
    	((XAPIArray) array).putAtTail(data);
    }

    public Object cloneArray(Object array) {
    	return ((XAPIArray) array).clone();
    }
}
