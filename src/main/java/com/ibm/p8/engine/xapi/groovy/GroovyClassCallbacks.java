/*
 * Its constructor asks the object class service for the default proxy callbacks of the given
 * native class and keeps them in a field. The five static overrides forward their arguments to
 * that field unchanged. Whether instances can be iterated is decided from the native class alone,
 * and each iteration request wraps the instance's native object in a new GroovyIterator.
 */
package com.ibm.p8.engine.xapi.groovy;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks3;
import com.ibm.phpj.reflection.XAPIClassCallbacks3BaseImpl;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Callbacks for Groovy classes. Iteration is supplied here, and static field and static method
 * access go to the default proxy callbacks built for the same native class.
 */
public class GroovyClassCallbacks extends XAPIClassCallbacks3BaseImpl {

	private RuntimeServices runtimeServices;
	/**
	 * Fixed at construction. providesIterator consults only this field, and the delegate callbacks
	 * are built for this same class.
	 */
	private Class<?> nativeClass = null;
	private XAPIClassCallbacks3 defaultCallbacks = null;

	public GroovyClassCallbacks(RuntimeServices runtimeServices, Class<?> nativeClass) {
		this.nativeClass = nativeClass;
		this.runtimeServices = runtimeServices;
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		// Built once here, so every static call shares one delegate. The cast throws
		// ClassCastException if the service returns callbacks that do not implement
		// XAPIClassCallbacks3.
		defaultCallbacks = (XAPIClassCallbacks3) objectClassService.createDefaultProxyClassCallbacks(nativeClass);
	}

	@Override
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		// Precondition: the native object must be Iterable. providesIterator answers true only
		// for Iterable classes, so iteration is requested only for Iterable instances.
		Object nativeObject = objectInstance.getNativeObject();
		Iterable groovyIterable = (Iterable) nativeObject;
		return new GroovyIterator(groovyIterable);
	}

	@Override
	public boolean providesIterator(XAPIClass runtimeClass) {
		// The runtimeClass argument is ignored, so a native class implementing java.util.List, for
		// example, answers true.
		return Iterable.class.isAssignableFrom(nativeClass);
	}

	@Override
	public Object onGetStaticField(XAPIClass runtimeClass, String fieldName, boolean requireWritable) {
		return defaultCallbacks.onGetStaticField(runtimeClass, fieldName, requireWritable);
	}

	@Override
	public boolean onIsStaticFieldSet(XAPIClass runtimeClass, String fieldName) {
		return defaultCallbacks.onIsStaticFieldSet(runtimeClass, fieldName);
	}

	@Override
	public void onSetStaticField(XAPIClass runtimeClass, String fieldName, XAPIValue fieldValue) {
		defaultCallbacks.onSetStaticField(runtimeClass, fieldName, fieldValue);
	}

	@Override
	public void onInvokeStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
		defaultCallbacks.onInvokeStaticMethod(runtimeClass, methodName, runtimeContext);
	}

	@Override
	public void onInvokeUndefinedStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
		defaultCallbacks.onInvokeUndefinedStaticMethod(runtimeClass, methodName, runtimeContext);
	}
}
