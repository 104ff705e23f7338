package com.ibm.p8.engine.xapi.groovy;

import com.ibm.phpj.reflection.XAPIObjectAdaptorFactory;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * The object factory provider is used to create XAPIGroovyObjectImpl objects.
 * These can be used to interface Groovy with PHP and in particular, represents
 * the XAPI object as a value that can be manipulated by Groovy.
 */
public final class GroovyObjectFactory implements XAPIObjectAdaptorFactory {

	/**
	 * Initialise the class.
	 * 
	 * 
	 */
	public GroovyObjectFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectAdaptorFactory#adaptObject(com.ibm.phpj.xapi.RuntimeServices, com.ibm.phpj.xapi.types.XAPIObject)
	 */
	public XAPIObject adaptObject(RuntimeServices runtimeServices,
			XAPIObject objectInstance) {
		// A new wrapper is created on every call, so adapting the same object twice gives two
		// distinct wrappers.
		return new XAPIGroovyObjectImpl(runtimeServices, objectInstance);
	}
}
