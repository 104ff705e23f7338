/*
 * Implements the PHP class TraversableClass as a Traversable whose foreach loop is driven by a
 * native iterator. The constructor callback stores a TraversableNativeObject on the instance, and
 * onIteratorRequested returns it cast to XAPIIterator. Iteration therefore depends on the
 * constructor having run first, because object creation itself attaches nothing.
 */
package com.ibm.p8.library.iterator.example;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacksBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass(name="TraversableClass")
@XAPIImplements({"Traversable"})
public class TraversableClassProxy extends XAPIObjectCallbacksBaseImpl implements XAPIClassCallbacks2 {

	@Override
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		return (XAPIIterator)objectInstance.getNativeObject();
	}
	
	@Override
	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
		return true;
	}

	@Override
	public void onObjectCreated(XAPIObject instantiatedObject) {
		
	}

	/**
	 * When the constructor is called the native iterator object is created.
	 */
    public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
    	objectInstance.setNativeObject(new TraversableNativeObject());
    }

}
