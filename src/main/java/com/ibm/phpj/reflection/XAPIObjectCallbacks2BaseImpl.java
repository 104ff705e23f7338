package com.ibm.phpj.reflection;

import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Base implementation of XAPIObjectCallbacks2; the extended callbacks throw
 * NotImplemented unless overridden, and the short forms delegate to them.
 *
 */
public class XAPIObjectCallbacks2BaseImpl extends
		XAPIObjectCallbacksBaseImpl implements XAPIObjectCallbacks2 {

	/**
	 * @noreference This method is not intended to be referenced by clients.
	 */
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) {
		// This is the full form a subclass must override. The two-argument form routes here, so
		// without an override both throw NotImplemented.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/**
	 * @noreference This method is not intended to be referenced by clients.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName) {
		// Asks for neither property creation nor a writable result.
		return onGetField(objectInstance, fieldName, false, false);
	}

	/**
	 * 
	 * @see XAPIObjectCallbacks2#onReadDimension(XAPIObject, Object, boolean)
	 * @noreference This method is not intended to be referenced by clients.
	 * 
	 */
	public Object onReadDimension(XAPIObject objectInstance, Object index,
			boolean requireWritable) {
		// Overriding only the two-argument form leaves this one throwing for callers that pass
		// requireWritable.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/**
	 * 
	 * @see XAPIObjectCallbacks2#onReadDimension(com.ibm.phpj.xapi.types.XAPIObject,
	 *      java.lang.Object)
	 * @noreference This method is not intended to be referenced by clients.
	 * 
	 */
	@Override
	public Object onReadDimension(XAPIObject objectInstance, Object index) {
		// Delegates with requireWritable false.
		return onReadDimension(objectInstance, index, false);
	}

	/**
	 * 
	 * @see XAPIObjectCallbacks2#onGetFields(com.ibm.phpj.xapi.types.XAPIObject)
	 * @noreference This method is not intended to be referenced by clients.
	 * 
	 */
	public XAPIField[] onGetFields(XAPIObject objectInstance) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/**
	 * 
	 * @see XAPIObjectCallbacks2#onCast(com.ibm.phpj.xapi.types.XAPIObject,
	 *      com.ibm.phpj.xapi.types.XAPIValueType)
	 * @noreference This method is not intended to be referenced by clients.
	 * 
	 */
	public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) {
		// No fallback conversion: any requested type throws until a subclass handles it.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

}
