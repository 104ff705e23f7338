package com.ibm.p8.engine.xapi.groovy;

import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * The proxy factory for inserting PHP objects into GroovyObjects.
 */
public final class GroovyProxyFactory implements ProxyObjectFactory {

	/**
	 * The reference to the runtime object, used to access ObjectClassService.
	 */
	private RuntimeServices runtimeServices = null;
	/**
	 * The class to use when creating objects.
	 */
	private XAPIClass runtimeClass = null;
	/**
	 * A quick reference to the runtime object service (removes need to do
	 * runtime lookup every time an object is created).
	 */
	private ObjectClassService objectClassService = null;

	/**
	 * Initialise the class.
	 * 
	 * @param runtimeServices
	 *            The services runtime object, used to access internal engine
	 *            behavior.
	 * 
	 * @param runtimeClass
	 *            The class that will be used when creating objects via the
	 *            factory.
	 */
	public GroovyProxyFactory(RuntimeServices runtimeServices,
			XAPIClass runtimeClass) {
		super();
		this.runtimeServices = runtimeServices;
		this.runtimeClass = runtimeClass;
		// The object class service is looked up once here, not on every proxy creation.
		this.objectClassService = this.runtimeServices.getObjectClassService();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.phpj.reflection.ProxyObjectFactory#createProxyObject(java.lang
	 * .Object)
	 */
	public XAPIObject createProxyObject(Object nativeObject) {
		// Every proxy is a new object of the same runtime class passed to the constructor.
		XAPIObject objectValue = this.objectClassService
				.createObject(this.runtimeClass);
		// The native object is attached after creation. Callbacks that read getNativeObject rely
		// on it being set before the proxy is used.
		objectValue.setNativeObject(nativeObject);

		return objectValue;
	}

}
