package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * Provides callback methods from native code to carry out class related operations on behalf of
 * XAPIC extensions.
 */
public class XAPICClassHandler implements XAPICCallbackHandler
{
	/**
	 * Set only by initHandler; every other method reads these fields, so initHandler must run
	 * before any callback.
	 */
	private RuntimeServices runtimeServices;
	private XAPICLibrary nativeLibrary;
	private ResourceType xapicObjectResourceType; 

	private static final String XAPIC_OBJECT_RESOURCE = "XAPIC Object"; //$NON-NLS-1$

	/**
	 * Initializes the callback handler for the XAPI subsystem.
	 * 
	 * @param runtimeServices XAPI runtime services
	 * @param nativeLibrary XAPIC bridge to native code libraries
	 */
	public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
	{
		this.runtimeServices = runtimeServices;
		this.nativeLibrary = nativeLibrary;

		ResourceService resourceService = runtimeServices.getResourceService();
		// The resource type is registered once per handler and the same type is handed to every
		// XAPICClass built here, whether from registerClass or getXAPICClass.
		xapicObjectResourceType = resourceService.registerResourceType(XAPIC_OBJECT_RESOURCE);
	}

	/**
	 * Registers a new PHP class.
	 * 
	 * @param className The name of the class.
	 * @param parentClassObj If the class being registered is inheriting from another class, this
	 * 		  argument contains the XAPI class instance of the parent class. Possibly null.
	 * @param methods[] If the class contains any methods these are the names of those methods. Pass
	 * 		  null if there no methods to register.
	 * @param argInfo[] Information about the arguments that the matching element in methods 
	 * 		  requires. Must be passed in the same ordinality as the method names. Pass null if 
	 * 		  there are no arguments.
	 * @param methodIds[] IDs associated with the methods that we are registering. Must be passed
	 * 		  in the same ordinality as the method names. Pass null if there are no arguments.
	 * @param methodFlags[] Flags for the methods that we are registering. Must be passed
	 * 		  in the same ordinality as the method names. Pass null if there are no arguments.
	 * @param extensionId ID of the extension the class belongs to
	 * @param classId The ID associated with the class
	 * 
	 * @return XAPIC class instance
	 */
	public XAPICClass registerClass(byte[] className, XAPICClass parentClassObj, Object methods[], 
			Object argInfo[], int methodIds[], int methodFlags[], int extensionId, int classId)
	{
		// A null name stays null instead of being decoded; names are decoded through the
		// environment service so the runtime's encoding applies.
		String class_name = className != null ? runtimeServices.getEnvironmentService().decodeBytes(className) : null;
		String[] method_name = null;
		
		if (null != methods)
		{
			int elementCount = methods.length;
			// method_name keeps the length and order of methods, so entry i still lines up with
			// argInfo[i], methodIds[i] and methodFlags[i]. Null entries stay null.
			method_name = new String[elementCount];
			for (int i = 0; i < elementCount; i++) 
			{
				// Every non-null element must be a byte[]; any other type throws
				// ClassCastException here.
				method_name[i] = methods[i] != null ? runtimeServices.getEnvironmentService().decodeBytes((byte[])methods[i]) : null;
			}
		}
		
		return XAPICClass.registerClass(runtimeServices, nativeLibrary, class_name, parentClassObj, 
				  method_name, argInfo, methodIds, methodFlags, extensionId, classId, xapicObjectResourceType);
	}	
	
	/**
	 * Adds the constant name and value as a class constant
	 * 
	 * @param classObj XAPIC class instance representing the PHP class
	 * @param constantName Name of the constant
	 * @param constantValue Value of the constant
	 */
	public void declareClassConstantLong(XAPICClass classObj, byte[] constantName, long constantValue)
	{
		String name = constantName != null ? runtimeServices.getEnvironmentService().decodeBytes(constantName) : null;
		
		// name is null when constantName was null; the long value is boxed for the call.
		classObj.declareClassConstant(runtimeServices, name, constantValue);
	}
	
	/**
	 * Adds the constant name and value as a class constant
	 * 
	 * @param classObj XAPIC class instance representing the PHP class
	 * @param constantName Name of the constant
	 * @param constantValue Value of the constant
	 */
	public void declareClassConstantDouble(XAPICClass classObj, byte[] constantName, double constantValue)
	{
		String name = constantName != null ? runtimeServices.getEnvironmentService().decodeBytes(constantName) : null;
		
		classObj.declareClassConstant(runtimeServices, name, constantValue);
	}
	
	/**
	 * Adds the constant name and null value as a class constant
	 * 
	 * @param classObj XAPIC class instance representing the PHP class
	 * @param constantName Name of the constant
	 */
	public void declareClassConstantNull(XAPICClass classObj, byte[] constantName)
	{
		String name = constantName != null ? runtimeServices.getEnvironmentService().decodeBytes(constantName) : null;
		
		// The literal null is passed as the constant's value; no value bytes are involved.
		classObj.declareClassConstant(runtimeServices, name, null);
	}	
	
	/**
	 * Adds the constant name and value as a class constant
	 * 
	 * @param classObj XAPIC class instance representing the PHP class
	 * @param constantName Name of the constant
	 * @param constantValue Value of the constant
	 */
	public void declareClassConstantBoolean(XAPICClass classObj, byte[] constantName, boolean constantValue)
	{
		String name = constantName != null ? runtimeServices.getEnvironmentService().decodeBytes(constantName) : null;
		
		classObj.declareClassConstant(runtimeServices, name, constantValue);
	}
	
	/**
	 * Adds the constant name and value as a class constant
	 * 
	 * @param classObj XAPIC class instance representing the PHP class
	 * @param constantName Name of the constant
	 * @param constantValue Value of the constant
	 */
	public void declareClassConstantString(XAPICClass classObj, byte[] constantName, byte[] constantValue)
	{
		String name = constantName != null ? runtimeServices.getEnvironmentService().decodeBytes(constantName) : null;
		// The value is decoded in the same way as the name, and null value bytes give a null
		// String.
		String value = constantValue != null ? runtimeServices.getEnvironmentService().decodeBytes(constantValue) : null;
		
		classObj.declareClassConstant(runtimeServices, name, value);
	}	

	/**
	 * Creates a new object of the matching class type pointed to by the XAPIC class argument. If the xapicClass 
	 * instance is null, we instantiate an stdClass instance.
	 * 
	 * @param classObj XAPIC class instance to instantiate a new object from. Possibly null.
	 * @param xapicObject Native handle to the instance of the XAPIC object.
	 * 
	 * @return A new class object instance
	 */
	public XAPIObject createObject(XAPICClass classObj, long xapicObject)
	{
		// With no class, an stdClass instance is created, and the native handle must then be 0
		// because no native object is attached. The assertion is only checked when assertions are
		// enabled.
		if (null == classObj)
		{
			assert(xapicObject == 0L);
			
			ObjectClassService objectClassService = runtimeServices.getObjectClassService();
			XAPIClass runtimeClass = objectClassService.getXAPIClass("stdClass"); //$NON-NLS-1$
			
			return objectClassService.createObject(runtimeClass);
		}
		
		return classObj.createObject(xapicObject);
	}	
	
	/**
	 * Returns the XAPIC class instance, possibly directly from the XAPIClass token field.
	 * 
	 * @param xapiClass XAPI class instance representing the PHP class
	 * 
	 * @return XAPIC class instance
	 */
	public XAPICClass getXAPICClass(Object xapiClass)
	{
		assert(xapiClass instanceof XAPIClass);
		XAPIClass runtimeClass = (XAPIClass)xapiClass;
		
		// A class registered through XAPIC keeps its XAPICClass in the token, and that instance is
		// returned as is.
		Object temp = runtimeClass.getXAPICToken();
		if (null != temp)
		{
			assert(temp instanceof XAPICClass);
			
			return (XAPICClass)temp;
		}
		
		// No token means the class did not come from an XAPIC registration, so a new wrapper is
		// built with -1 for both ids. -1 is the same value getXAPICClassId(Object) returns when a
		// class has no XAPIC id.
		return new XAPICClass(runtimeServices, nativeLibrary, -1, -1, runtimeClass, xapicObjectResourceType);
	}	

	/**
	 * Returns the class ID of the given XAPIC class.
	 * 
	 * @param xapicClass XAPIC class instance
	 * 
	 * @return class Id
	 */
	public int getXAPICClassId(XAPICClass xapicClass)
	{
		// A null xapicClass throws NullPointerException.
		return xapicClass.getClassId();
	}
	
	/**
	 * Returns the XAPIC ClassId if not-null.
	 * 
	 * @param xapiClass XAPI class instance
	 * 
	 * @return XAPIC ClassId, or -1 if there is none
	 */
	public int getXAPICClassId(Object xapiClass)
	{
		/*
		 * It's possible that a function is passed an object or class that isn't inherently part
		 * of an XAPIC extension. In that case it will not have stashed an XAPIC ClassId and 
		 * -1 should be returned.
		 */

		if (!(xapiClass instanceof XAPIClass))
		{
			// Also covers null, since instanceof is false for null.
			return -1;
		}
		
		// The cast assumes any non-null token is an XAPICClass. Unlike getXAPICClass there is no
		// assertion here, and another token type throws ClassCastException.
		XAPICClass xapicClass = (XAPICClass)((XAPIClass)xapiClass).getXAPICToken();
		
		if (null == xapicClass)
		{
			return -1;
		}

		return getXAPICClassId(xapicClass);
	}

	/**
	 * Get class name
	 * 
	 * @param xapiClass
	 * 		The XAPI class that we are querying
	 * 
	 * @return
	 * 		The class name
	 */
	public byte[] getXAPIClassName(XAPIClass xapiClass)
	{
		String className = xapiClass.getName();
		
		// A null class name maps to null bytes rather than being encoded.
		return className != null ? runtimeServices.getEnvironmentService().encodeString(className) : null;
	}
}
