/*
 * Exposes native iteration over an XAPIObject as an XAPIIterator. The constructor asks the native
 * library for an iterator handle bound to the object and its class. Each iterator method then
 * forwards that handle to the matching router call and returns its result unchanged. A zero handle
 * signals failure, so construction throws rather than produce a proxy without a handle.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

public class XAPICIteratorProxy implements XAPIIterator {

	private XAPIClass runtimeClass = null;
	private XAPIObject instance = null;
	/**
	 * Native iterator handle; it is always nonzero once the constructor returns.
	 */
	long nativeID = 0;
	XAPICLibrary nativeLibrary = null;

	public XAPICIteratorProxy(XAPIObject instance, XAPICLibrary nativeLibrary)
	{
		this.instance = instance;
		this.runtimeClass = instance.getXAPIClass();
		this.nativeLibrary = nativeLibrary;
		// The class is read from the instance first because the native call takes both the class
		// and the instance.
		this.nativeID = this.nativeLibrary.getIteratorRouter(this.runtimeClass, this.instance);
		if (0 == this.nativeID) {
			throw new XAPIException(XAPIExceptionCode.NativeCallFailed, "Failed to instantiate new iterator");
		}
	}

	public Object current() {
		return this.nativeLibrary.currentRouter(this.nativeID);
	}

	public Object key() {
		return this.nativeLibrary.keyRouter(this.nativeID);
	}

	public Object next() {
		return this.nativeLibrary.nextRouter(this.nativeID);
	}

	public Object rewind() {
		return this.nativeLibrary.rewindRouter(this.nativeID);
	}

	public boolean valid() {
		return this.nativeLibrary.validRouter(this.nativeID);
	}

}
