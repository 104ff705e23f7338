package com.ibm.p8.library.example;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

import java.util.HashMap;

/**
 * Native backing object of an Example instance. ExampleProxy creates
 * one for each new object and stores it as the object's native object.
 * 
 */
public class ExampleObject {
	
	// Services needed for the methods we implement in this class
	private XAPIObject instantiatedObject;
	private ObjectClassService objectClassService;
	// Methods looked up by name are cached within this class
	private HashMap<String, XAPIMethod> methodcache = new HashMap<String, XAPIMethod>();
	
	/**
	 * Looks up the object class service once. instantiatedObject is the PHP object this instance
	 * backs, and every call made from here targets it.
	 */
	public ExampleObject(RuntimeServices runtimeServices, XAPIObject instantiatedObject) {
		objectClassService = runtimeServices.getObjectClassService();
		this.instantiatedObject = instantiatedObject;
	}
		
	/**
	 * Invokes the PHP method second_call on this object's own PHP instance, with ob as its only
	 * argument.
	 */
	public Object do_first_call(XAPIString ob) {
		return call("second_call", instantiatedObject, ob);
	}
	
	/**
	 * Invokes a method by name on object. The first method returned for a name is cached, so later
	 * calls with that name skip getMethodsByName. A null lookup result is not cached, so that name
	 * is looked up again on the next call.
	 */
	private Object call(String method, XAPIObject object, XAPIString ...arguments){
		
		
		XAPIClass iteratorClass = object.getXAPIClass();
			XAPIMethod currentmethod = methodcache.get(method);
			if( currentmethod == null ){
				XAPIMethod[] methods = iteratorClass.getMethodsByName(method);
				if( methods != null && methods[0] != null){
					methodcache.put(method, methods[0]);
					currentmethod = methods[0];
			}
		}
		
		return objectClassService.invokeMethod(currentmethod, object, (Object[]) arguments);
	}

	
}
