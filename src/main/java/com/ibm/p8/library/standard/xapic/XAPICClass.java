package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks3;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks3BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Native Extension Class
 * 
 *
 */
public class XAPICClass extends XAPIObjectCallbacks3BaseImpl implements XAPIClassCallbacks3 {
	
	/**
	 * Associated RuntimeServices
	 */
	private RuntimeServices runtimeServices;
	/**
	 * Associated native library
	 */
	private XAPICLibrary nativeLibrary;
	/**
	 * Associated extension id
	 */
	private int extensionId;
	/**
	 * Associated class id
	 */
	private int classId;
	/**
	 * Associated XAPIClass
	 */
	private XAPIClass xapiClass;
	/**
	 * Associated object resource type
	 */
	private ResourceType xapicObjectResourceType;
	
	/**
	 * Cached result of providesIterator, null until first queried
	 */
	private Boolean providesIterator = null;

	/**
	 * Method flag bits as the native library supplies them in method_flags. Each is tested with a
	 * mask, so several can be set together, e.g. 0x101 is a public static method.
	 */
	private static final int XAPIC_ACC_STATIC         = 0x01;
	private static final int XAPIC_ACC_ABSTRACT       = 0x02;
	private static final int XAPIC_ACC_FINAL          = 0x04;
	private static final int XAPIC_ACC_PUBLIC         = 0x100;
	private static final int XAPIC_ACC_PROTECTED      = 0x200;
	private static final int XAPIC_ACC_PRIVATE        = 0x400;
	private static final int XAPIC_ACC_CTOR           = 0x2000;	

	private static final String CONSTRUCTOR_NAME	= "__construct";

	// Types of xapi values:
	private static final int XTYPE_NULL	    = 0;
	/**
	 * Type codes handed to castObjectRouter by onCast. The values must match the native library's
	 * numbering. Code 5 has no mapping here.
	 */
	private static final int XTYPE_LONG	    = 1;
	private static final int XTYPE_DOUBLE	    = 2;
	private static final int XTYPE_BOOLEAN     = 3;
	private static final int XTYPE_ARRAY	    = 4;

	private static final int XTYPE_OBJECT      = 6;
	private static final int XTYPE_RESOURCE    = 7;
	private static final int XTYPE_STRING	    = 8;

	
	/**
	 * Constructs a new XAPICClass for existing XAPIC class entries.
	 * 
	 * @param runtimeServices
	 * 		Associated RuntimeServices
	 * @param nativeLibrary
	 * 		Associated native library
	 * @param extensionId
	 * 		Associated extension id
	 * @param classId
	 * 		Associated class id
	 * @param xapicObjectResourceType
	 * 		Resource type for created XAPIC objects
	 */
	public XAPICClass(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary, int extensionId, int classId, ResourceType xapicObjectResourceType) {
		this.runtimeServices=runtimeServices;
		this.nativeLibrary=nativeLibrary;
		this.extensionId=extensionId;
		this.classId=classId;
		// The VM class record stays null until setXAPIClass is called. Until then getClassName and
		// createObject cannot be used.
		this.xapiClass=null;
		this.xapicObjectResourceType=xapicObjectResourceType;
	}
	
	
	/**
	 * Constructs a new XAPICClass for a class that has been registered with the VM.
	 * 
	 * @param runtimeServices
	 * 		Associated RuntimeServices
	 * @param nativeLibrary
	 * 		Associated native library
	 * @param extensionId
	 * 		Associated extension id
	 * @param classId
	 * 		Associated class id
	 * @param xapiClass
	 * 		VM class record for registered class
	 * @param xapicObjectResourceType
	 * 		Resource type for created XAPIC objects
	 */
	public XAPICClass(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary, int extensionId, int classId, XAPIClass xapiClass, ResourceType xapicObjectResourceType) {
		this.runtimeServices=runtimeServices;
		this.nativeLibrary=nativeLibrary;
		this.extensionId=extensionId;
		this.classId=classId;
		this.xapiClass=xapiClass;
		this.xapicObjectResourceType=xapicObjectResourceType;
	}

	/**
	 * Associates a VM class record with the XAPICClass instance.
	 * @param xapiClass
	 * 		VM class record
	 */
	public void setXAPIClass(XAPIClass xapiClass) {
		this.xapiClass=xapiClass;
	}
	
	/**
	 * Returns the associated VM class record.
	 * @return
	 * 		VM class record
	 */
	public XAPIClass getXAPIClass() {
		return this.xapiClass;
	}
	
	/**
	 * Returns the PHP class name.
	 * @return
	 * 		Class name
	 */
	public String getClassName() {
		return this.xapiClass.getName();
	}

	/**
	 * Returns the associated extension id.
	 * @return
	 * 		Extension id
	 */
	public int getExtensionId() {
		return this.extensionId;
	}

	/**
	 * Returns the class id.
	 * @return
	 * 		Class id
	 */
	public int getClassId() {
		return this.classId;
	}
	
	/**
	 * Registers a Java class with the VM to back a native XAPIC class.
	 * 
	 * @param runtimeServices
	 * 		Associated RuntimeServices
	 * @param nativeLibrary
	 * 		Associated native library
	 * @param className
	 * 		Registered class name
	 * @param parentClassObj
	 * 		Parent class instance
	 * @param methodNames
	 * 		Class methods names
	 * @param argInfo
	 * 		Class methods arguments
	 * @param method_ids
	 * 		Methods ids
	 * @param method_flags
	 * 		Methods flags (Static, Abstract, Final, Visibility, Constructor)
	 * @param extensionId
	 * 		Associated extension id
	 * @param classId
	 * 		Class id
	 * @param xapicObjectResourceType
	 * 		Resource type for created XAPIC objects
	 * @return
	 * 		Registered XAPICClass instance
	 */
	public static XAPICClass registerClass(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary, String className, XAPICClass parentClassObj,
																				 String[] methodNames, Object[] argInfo, int[] method_ids, int[] method_flags, int extensionId, int classId, ResourceType xapicObjectResourceType) {
		
		ObjectClassService objectClassService=runtimeServices.getObjectClassService();
		ClassInformation classInformation=objectClassService.createClassInformation();
		// Class Name
		classInformation.setName(className);
		
		// Parent Class
		if (null!=parentClassObj) {
			classInformation.setSuperClass(parentClassObj.getXAPIClass());
		} else {
			// DOMException is the only class without a native parent that still gets a super
			// class. It is made a subclass of the VM's Exception class.
			if (className.equals("DOMException")) {
				classInformation.setSuperClass(runtimeServices.getExtensionManager().getXAPIClass("Exception"));
			}
		}
		
		XAPICClass xapicClass=new XAPICClass(runtimeServices, nativeLibrary, extensionId, classId, xapicObjectResourceType);
		
		// Methods
		if(null!=methodNames) {
			int methodCount=methodNames.length;
			// LinkedHashSet keeps the order the native library listed the methods.
			// onInvokeConstructor relies on this order because it always calls constructors[0].
			HashSet<MethodInformation> methodInfo=new LinkedHashSet<MethodInformation>();
			HashSet<MethodInformation> constructorInfo=new LinkedHashSet<MethodInformation>();
			
			// methodNames, method_ids, method_flags and argInfo are parallel arrays. Each must
			// have at least methodCount entries, or indexing throws.
			for(int i=0; i<methodCount; i++) {
				MethodInformation nextMethod=classInformation.createMethodInformation();
				nextMethod.setName(methodNames[i]);
				// The native method id becomes the method's token. The invoke callbacks cast it
				// back to Integer to route the call.
				nextMethod.setXAPICToken(method_ids[i]);
				
				// Static
				if ((method_flags[i] & XAPIC_ACC_STATIC) ==  XAPIC_ACC_STATIC)
					nextMethod.setStatic(true);
				
				//Final 
				if ((method_flags[i] & XAPIC_ACC_FINAL) ==  XAPIC_ACC_FINAL)
					nextMethod.setFinal(true);
				
				//Abstract
				if ((method_flags[i] & XAPIC_ACC_ABSTRACT) ==  XAPIC_ACC_ABSTRACT)
					nextMethod.setMemberType(XAPIMemberType.Abstract);
				
				//Visibility
				if ((method_flags[i] & XAPIC_ACC_PUBLIC) ==  XAPIC_ACC_PUBLIC) {
					nextMethod.setVisibility(XAPIVisibility.Public);
				} else if ((method_flags[i] & XAPIC_ACC_PROTECTED) ==  XAPIC_ACC_PROTECTED) {
					nextMethod.setVisibility(XAPIVisibility.Protected);
				} else if ((method_flags[i] & XAPIC_ACC_PRIVATE) ==  XAPIC_ACC_PRIVATE) {
					nextMethod.setVisibility(XAPIVisibility.Private);
				}
				
				//Arguments
				if (null!=argInfo[i]) {
					// argInfo[i] is a three-element array: argument names, hint class names and
					// by-reference flags. All three are indexed by the same argument position and
					// must be at least argNames.length long.
					Object[] argInfoObject = (Object[]) argInfo[i];
					Object[] argNames = (Object[]) argInfoObject[0];
					Object[] classNames = (Object[]) argInfoObject[1];
					boolean[] argPassByRef =(boolean[]) argInfoObject[2];
					
					int argCount = argNames.length;
					ArrayList<ArgumentInformation> functionArguments = new ArrayList<ArgumentInformation>();
					
					for (int arg = 0; arg < argCount; arg++) {
						ArgumentInformation nextArg = nextMethod.createArgumentInformation();
						if (null != argNames[arg])
							nextArg.setName(runtimeServices.getEnvironmentService().decodeBytes((byte[]) argNames[arg]));
						else
							nextArg.setName(null);
						
						if (null != classNames[arg])
							nextArg.setHintClassName(runtimeServices.getEnvironmentService().decodeBytes((byte[]) classNames[arg]));
						else
							nextArg.setHintClassName(null);
						
						if (argPassByRef[arg])
							nextArg.setPassSemantics(XAPIPassSemantics.ByReference);
						else 
							nextArg.setPassSemantics(XAPIPassSemantics.ByValue);
						
						functionArguments.add(nextArg);
					}
					nextMethod.setArguments(functionArguments.toArray(new ArgumentInformation[argCount]));
				}
				
				// Constructor
				// A constructor is flagged as such, or named after the class or __construct
				if ((method_flags[i] & XAPIC_ACC_CTOR) ==  XAPIC_ACC_CTOR ||
				     (methodNames[i].compareTo(className) == 0) || (methodNames[i].compareTo(CONSTRUCTOR_NAME) == 0))
					constructorInfo.add(nextMethod);
				else
					methodInfo.add(nextMethod);
			}
			
			// Each method lands in exactly one of the two sets.
			assert constructorInfo.size() + methodInfo.size() == methodCount;
			
			// Constructors
			if (constructorInfo.size() > 0)
				classInformation.setConstructors(constructorInfo.toArray(new MethodInformation[constructorInfo.size()]));
			
			// Methods
			if (methodInfo.size() > 0)
				classInformation.setMethods(methodInfo.toArray(new MethodInformation[methodInfo.size()]));
		}
		
		// Class Callbacks
		XAPIObjectCallbackType[] allObjectCallBacks = {
				XAPIObjectCallbackType.CloneObject,
				XAPIObjectCallbackType.CompareObjects,
				XAPIObjectCallbackType.CastToType,
				XAPIObjectCallbackType.CountElements,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.UnsetField,
				XAPIObjectCallbackType.GetFields,
				XAPIObjectCallbackType.IsDimensionSet,
				XAPIObjectCallbackType.ReadDimension,
				XAPIObjectCallbackType.WriteDimension,
				XAPIObjectCallbackType.UnsetDimension		
		};
		
		// No class-level callbacks are requested at registration.
		XAPIClassCallbackType[] allClassCallBacks ={};

		// The same instance serves as both the object-callback and class-callback handler for the
		// registered class.
		XAPIClass xapiClass=objectClassService.registerClass(classInformation, xapicClass, xapicClass, allObjectCallBacks, allClassCallBacks, extensionId);
		// The token links the VM class back to this instance. The super-class walks in
		// onInvokeConstructor and onInvokeMethod look for this token to find the class that
		// carries the native method ids.
		xapiClass.setXAPICToken(xapicClass);
		// Must follow registerClass, since the VM class record exists only after registration.
		xapicClass.setXAPIClass(xapiClass);

		return xapicClass;
	}
	
	
	/**
	 * Declares a class constant.
	 * 
	 * @param runtimeServices
	 * 		Associated RuntimeServices
	 * @param constantName
	 * 		Constant name
	 * @param constantValue
	 * 		Constant value
	 */
	public void declareClassConstant(RuntimeServices runtimeServices, String constantName, Object constantValue) {
		ObjectClassService objectClassService=runtimeServices.getObjectClassService();
		// A throwaway ClassInformation is used only to build the FieldInformation. The constant is
		// attached to this instance's VM class, so this must be called after registration.
		ClassInformation classInformation=objectClassService.createClassInformation();
		FieldInformation constantInformation=classInformation.createFieldInformation();
		VariableService variableService=runtimeServices.getVariableService();
		XAPIValue defaultValue=variableService.createValue();
		// Only null, Integer, Long, Double, Boolean and String are converted. Any other type
		// leaves the value as createValue produced it.
		if (null==constantValue) {
			defaultValue.setNull();
		} else if (constantValue instanceof Integer) {
			defaultValue.setInteger(((Integer)constantValue).intValue());
		} else if (constantValue instanceof Long) {
			defaultValue.setInteger(((Long)constantValue));
		} else if (constantValue instanceof Double) {
			defaultValue.setDouble(((Double)constantValue).doubleValue());
		} else if (constantValue instanceof Boolean) {
			defaultValue.setBoolean(((Boolean)constantValue).booleanValue());
		} else if (constantValue instanceof String) {
			defaultValue.setString(((String)constantValue));
		}
		constantInformation.setName(constantName);
		constantInformation.setDefaultValue(defaultValue);
		objectClassService.createConstants(this.getXAPIClass(), new FieldInformation[] {constantInformation});
	}

	
	/**
	 * Create an object for the class.
	 * 
	 * @param xapicObject
	 * 		Associated XAPIC Object
	 * @return
	 * 		XAPCObject
	 */
	public XAPIObject createObject(long xapicObject) {
		ObjectClassService objectClassService=runtimeServices.getObjectClassService();
		// The native handle is passed along as creation user data. onObjectCreated treats a
		// non-zero Long there as already set up and does not instantiate a second native object.
		XAPIObject xapiObject=objectClassService.createObject(this.xapiClass, new Long(xapicObject));

		// A zero handle means there is no native object. No proxy is attached, so
		// isCallbackRequired returns false for this object.
		if (0!=xapicObject) {
			// Associate xapicObject with XAPIObject
			XAPICObjectProxy xapicObjectProxy = new XAPICObjectProxy(runtimeServices, nativeLibrary, xapicObject);
			xapiObject.setXAPICToken(xapicObjectProxy);

			// Associate lifetime of resource with object
			this.xapicObjectResourceType.createResource(null, false, xapicObjectProxy, "objectDestroy");
		}
		return xapiObject;
	}
	
	
	/**
	 *Initialise a XAPIC object
	 */
	public void onObjectCreated(XAPIObject instantiatedObject, Object userData) {
		// A non-zero Long in userData, as createObject supplies, means the native object already
		// exists and its proxy is attached by createObject. Any other userData, including null,
		// creates a new native object here.
		if (userData instanceof Long && ((Long)userData).longValue() != 0)
			return;
		
		long xapicObject = nativeLibrary.objectInstantiate(this.getClassId(), instantiatedObject);
		
		// objectInstantiate returns -1 on failure. It returns 0 when the class has no native
		// object, which leaves the object without a proxy.
		if (-1 == xapicObject)
			throw new XAPIException(XAPIExceptionCode.NativeCallFailed, "Failed to instantiate new object");
		
		if (0L != xapicObject) {
			// Associate xapicObject with XAPIObject
			XAPICObjectProxy xapicObjectProxy = new XAPICObjectProxy(runtimeServices, nativeLibrary, xapicObject);
			instantiatedObject.setXAPICToken(xapicObjectProxy);

			// Associate lifetime of resource with object
			this.xapicObjectResourceType.createResource(null, false, xapicObjectProxy, "objectDestroy");
		}
	}
	
	
	/**
	 *Initialise a XAPIC object with null
	 */
	public void onObjectCreated(XAPIObject instantiatedObject) {
		this.onObjectCreated(instantiatedObject, null);
	}
	
	
	/** 
	 * Called when PHP code invokes a constructor on an object of this class type.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		// Find the constructor
		XAPIClass xapiClass = objectInstance.getXAPIClass();
		// A PHP subclass of a native class has no token. Walking up to the first ancestor
		// registered through registerClass lets it reach the native constructor. A chain with no
		// registered class ends in the exception.
		while (null != xapiClass && null == xapiClass.getXAPICToken())
			xapiClass = xapiClass.getSuperClass();
		if (null == xapiClass)
			throw new XAPIException(XAPIExceptionCode.NoSuitableConstructorToInvoke);
		XAPIMethod[] methods = xapiClass.getConstructors();

		// Only the first constructor, in the order listed at registration, is ever invoked.
		assert methods.length > 0;
		Object methodId = methods[0].getXAPICToken();
		assert Integer.class.isInstance(methodId);
		
		//Since method name is same as class name use method id
		nativeLibrary.methodCallRouter(runtimeContext, ((Integer)methodId).intValue(), objectInstance);
	}

	/** 
	 * Called when PHP code invokes a method on an object of this class type.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param methodName
	 * 		Method name
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		// Find the called method
		XAPIClass xapiClass = objectInstance.getXAPIClass();
		// Same ancestor walk as for constructors. The method is then looked up by name on the
		// registered ancestor, not on the object's own class.
		while (null != xapiClass && null == xapiClass.getXAPICToken())
			xapiClass = xapiClass.getSuperClass();
		if (null == xapiClass)
			throw new XAPIException(XAPIExceptionCode.NoSuitableMethodToInvoke);
		XAPIMethod[] methods = xapiClass.getMethodsByName(methodName);

		if (methods.length == 0)
			throw new XAPIException(XAPIExceptionCode.NoSuitableMethodToInvoke);
		// With several methods of the same name, the first one returned is used.
		Object methodId = methods[0].getXAPICToken();
		assert Integer.class.isInstance(methodId);

		
		nativeLibrary.methodCallRouter(runtimeContext, ((Integer)methodId).intValue(), objectInstance);

	}
	
	/** 
	 * Returns whether the given callback type is required for the given object instance.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param callbackType
	 * 		Callback type
	 * @return
	 * 		true if the callback type is required
	 */
	public boolean isCallbackRequired(XAPIObject objectInstance, XAPIObjectCallbackType callbackType) {

		/*Callback functions for XAPIC_classname
		 * clone, compare, cast, count, isFieldSet, 
		 * getField, setField, unsetField, getFields, 
		 * isDimensionSet, readDimension, writeDimension, unsetDimension 
		 */
		Object proxy=objectInstance.getXAPICToken();
		// Objects whose native handle was 0 have no proxy and get none of the object callbacks.
		// Otherwise the proxy decides for each callback type.
		if(null==proxy) {
			return false;
		} else {
			assert XAPICObjectProxy.class.isInstance(proxy);
			XAPICObjectProxy xapicObjectProxy=(XAPICObjectProxy)proxy;
			return xapicObjectProxy.isCallbackRequired(objectInstance,callbackType);
		}
	}
	
	//********************** XAPI Object Callbacks ****************************	

	/** 
	 * Clones an object
	 * 
	 * @param objectInstance 
	 * 		Object instance to be cloned
	 *
	 * @return 
	 * 		new cloned object
	 */

	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// The VM object is cloned first, and the native clone is made from the original object.
		// The clone starts without a proxy, and gets one only when the native clone returns a
		// non-zero handle.
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		
		//Call clone router to clone the native C class object and associate it with the PHP class object
		long xapicObject = nativeLibrary.cloneObjectRouter(objectInstance);
		
		// -1 signals a failed native clone. 0 means there is no native object, so no proxy is
		// attached, as in createObject.
		if (-1 == xapicObject)
			throw new XAPIException(XAPIExceptionCode.NativeCallFailed, "Object clone failed");

		if (0L != xapicObject) {
			// Associate xapicObject with XAPIObject
			XAPICObjectProxy xapicObjectProxy = new XAPICObjectProxy(runtimeServices, nativeLibrary, xapicObject);
			clonedObject.setXAPICToken(xapicObjectProxy);
			
			// Associate lifetime of resource with the cloned object
			this.xapicObjectResourceType.createResource(null, false, xapicObjectProxy, "objectDestroy");
		}
		
		return clonedObject;
	}

	
	/** 
	 * Compares two objects
	 * 
	 * @param firstObject 
	 * 		First object instance to be compared
	 * @param secondObject 
	 * 		Second object instance to be compared
	 *
	 * @return 
	 * 		comparison result from the native library
	 */

	public int onCompareObjects(XAPIObject firstObject, XAPIObject secondObject) {
		return nativeLibrary.compareObjectsRouter(firstObject,secondObject);
	}

	
	/** 
	 * Called from count function.
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 *
	 * @return 
	 * 		array count
	 */
	public long onCountElements(XAPIObject objectInstance) {
		//Call count router
		return nativeLibrary.countElementsRouter(objectInstance);
	}
	
	
	/** 
	 * Converts to an object to specified type, return null for no conversion possible(This leads to error)
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * @param requiredType 
	 * 		Type of object to convert 
	 * @return 
	 * 		converted object or null
	 */
	public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) {
		
		// -1 never reaches the native call, because unmapped types throw in the default branch.
		int xapicType = -1;
		Object retObject = null;
		
		switch(requiredType) {
		case Null:
			xapicType = XTYPE_NULL;
			break;

		case Integer:
			xapicType = XTYPE_LONG;
			break;

		case Double:
			xapicType = XTYPE_DOUBLE;
			break;

		case Boolean:
			xapicType = XTYPE_BOOLEAN;
			break;

		case Array: 
			xapicType = XTYPE_ARRAY;
			break;

		case Object: 
			xapicType = XTYPE_OBJECT;
			break;

		case Resource:
			xapicType = XTYPE_RESOURCE;
			break;

		case String:
			xapicType = XTYPE_STRING;
			break;
		default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType);		
		}
		
		// A null result means no conversion is possible, which the caller turns into an error.
		retObject = nativeLibrary.castObjectRouter(objectInstance, xapicType);
		return retObject;
	}


	/** 
	 * Returns whether the given field is set in an object instance.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param fieldName
	 * 		Field name
	 * @return
	 * 		true if the field is set
	 */
	public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName) {
		// Convert field name to bytes
		byte[] fieldNameBytes = null != fieldName ? runtimeServices.getEnvironmentService().encodeString(fieldName) : null;
		
		//Call isset/has router
		return nativeLibrary.isFieldSetRouter(objectInstance, fieldNameBytes, 2);
	}

	
	/** 
	 * Returns whether the given index is set in an object instance.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param index
	 * 		Index
	 * @param ensureTrue
	 * 		true to ensure the field is set to a value that isn't NULL or otherwise false
	 * @return
	 * 		true if the index is set
	 */
	public boolean onIsDimensionSet(XAPIObject objectInstance, Object index, boolean ensureTrue) {
		
		//Call isset/has router to check if index present in classname[index]
		return nativeLibrary.hasDimensionRouter(objectInstance, index, ensureTrue);
		
	}

	
	/** 
	 * Unsets a field in an object.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param fieldName
	 * 		Field name
	 */
	public void onUnsetField(XAPIObject objectInstance, String fieldName) {
		// Convert field name to bytes
		byte[] fieldNameBytes = null != fieldName ? runtimeServices.getEnvironmentService().encodeString(fieldName) : null;
		
		//Call unset router
		nativeLibrary.unsetFieldRouter(objectInstance, fieldNameBytes);		
	}

	
	/** 
	 * Unsets an index in an object.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param index
	 * 		Index
	 */
	public void onUnsetDimension(XAPIObject objectInstance, Object index) {
		
		//Call unset router to unset classname[index]
		nativeLibrary.unsetDimensionRouter(objectInstance, index);
		
	}
	

	
	/** 
	 * Gets the field value from an object instance. 
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 * 
	 * @param createPropertyIfNone
	 * 		allowed to create the property if it does not exist rather than return null 
	 * 
	 * @param requireWritable
	 * 		TRUE if want to get a read/write reference for the field. FALSE if want only read access
	 * 
	 * @return 
	 * 		field value
	 */
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable) {		
		// Convert field name to bytes
		byte[] fieldNameBytes = null != fieldName ? runtimeServices.getEnvironmentService().encodeString(fieldName) : null;
				
		//Call Get field router
		return nativeLibrary.getFieldRouter(objectInstance, fieldNameBytes, requireWritable);
	}
	
	
	/** 
	 * Reads the dimension in an object instance. 
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * 
	 * @param index 
	 * 		Index
	 * 
	 * @param requireWritable
	 * 		TRUE if want to get a read/write reference for the field. FALSE if want only read access
	 * 
	 * @return 
	 * 		requested dimension
	 */
	public Object onReadDimension(XAPIObject objectInstance, Object index, boolean requireWritable) {		

		//Call read dimension router to return classname[index] value
		return nativeLibrary.readDimensionRouter(objectInstance, index, requireWritable);
	}


	/** 
	 * Called by XAPI to get the property values of the object
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * 
	 * @return 
	 * 		field values
	 */
	public XAPIField[] onGetFields(XAPIObject objectInstance) {
		// Get fields
		Object[] props = nativeLibrary.getPropertiesRouter(objectInstance);
		// Not expecting null but getting empty array is acceptable
		if (null == props || props.length == 0) {
			// An empty array is returned both for no properties and for a null result, so callers
			// never see null.
			return new XAPIField[0];
		}
		// Properties come as a flat list of pairs: name, value, name, value. For example, 6
		// entries become 3 fields, with field j taken from props[2j] and props[2j+1].
		assert props.length % 2 == 0: "Object properties array length is not a multiple of 2: " + props.length;

		// Build field objects
		EnvironmentService envService = runtimeServices.getEnvironmentService();
		FieldInformation[] fields = new FieldInformation[props.length / 2];
		ObjectClassService objService = runtimeServices.getObjectClassService();
		VariableService varService = runtimeServices.getVariableService();
		ClassInformation cInfo = objService.createClassInformation();
		// i steps by two over the pairs, while j steps by one over the fields.
		for (int i = 0, j = 0; i < props.length; i += 2, j++) {
			assert props[i] instanceof byte[] || props[i] instanceof Long:
					"Object properties array does not contain property name or index";
			fields[j] = cInfo.createFieldInformation();
			// Set name
			if (props[i] instanceof byte[]) {
				fields[j].setName(envService.decodeBytes((byte[]) props[i]));
			} else {
				// Integer keys become their decimal string, e.g. 7L becomes "7".
				fields[j].setName(((Long) props[i]).toString());
			}
			// Set value
			XAPIValue value = varService.createValue();
			// The raw native value is stored as the field's default value.
			value.set(props[i + 1]);
			fields[j].setDefaultValue(value);
		}
		// The cast through Object compiles whatever the static types are. At run time it succeeds
		// only if FieldInformation[] is assignable to XAPIField[].
		return (XAPIField[]) (Object) fields;
	}
	
	/** 
	 * Sets the field value in an object instance.
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 * 
	 * @param fieldValue 
	 * 		Field Value
	 * 
	 */
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {
		// Convert field name to bytes
		byte[] fieldNameBytes = null != fieldName ? runtimeServices.getEnvironmentService().encodeString(fieldName) : null;
		
		//Call Set field router
		nativeLibrary.setFieldRouter(objectInstance, fieldNameBytes, fieldValue.get());
	}
	

	/** 
	 * Writes the dimension in an object instance.
	 * 
	 * @param objectInstance 
	 * 		Object instance 
	 * 
	 * @param index 
	 * 		Index
	 * 
	 * @param fieldValue 
	 * 		Field Value
	 * 
	 */
	public void onWriteDimension(XAPIObject objectInstance, Object index, XAPIValue fieldValue) {
		//Call write dimension router to write classname[index] = value
		nativeLibrary.writeDimensionRouter(objectInstance, index, fieldValue.get());
	}

	
	//*****************  DUMMY CALLBACKS START **********************************
	/** 
	 * Called when PHP code attempts to invoke a constructor on an object of this class type with undefined parameters.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		// Undefined constructors are not supported for native classes, and this always throws.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/** 
	 * Called when PHP code attempts to invoke an undefined method on an object of this class type.
	 *
	 * @param objectInstance
	 * 		Object of this class
	 * @param methodName
	 * 		Method name
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeUndefinedMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/** 
	 * Returns whether the given callback type is required for the given class.
	 *
	 * @param runtimeClass
	 * 		Runtime class
	 * @param callbackType
	 * 		Callback type
	 * @return
	 * 		true if the callback type is required
	 */
	public boolean isCallbackRequired(XAPIClass runtimeClass, XAPIClassCallbackType callbackType) {
		// Every class callback type is reported as required for every class.
		return true;
	}

	/** 
	 * Returns whether the given static field is set. 
	 * 
	 * @param runtimeClass 
	 * 		Runtime class 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 * 
	 * @return 
	 * 		true if set; false otherwise 
	 */
	public boolean onIsStaticFieldSet(XAPIClass runtimeClass, String fieldName) {
		// Static fields are not supported for native classes, and this always throws.
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/** 
	 * Gets the static value of a field. 
	 * 
	 * @param runtimeClass 
	 * 		Runtime class 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 *
	 * @param requireWritable
	 * 		TRUE if want to get a read/write reference for the field. FALSE if require
	 * 		only read access
	 *
	 * @return 
	 * 		static field value
	 */
	public Object onGetStaticField(XAPIClass runtimeClass, String fieldName, boolean requireWritable) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	

	/** 
	 * Sets the static value of a field. 
	 * 
	 * @param runtimeClass 
	 * 		Runtime class 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 * 
	 * @param fieldValue 
	 * 		Field Value 
	 */
	public void onSetStaticField(XAPIClass runtimeClass, String fieldName, XAPIValue fieldValue) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	

	/** 
	 * Unsets a static field. 
	 * 
	 * @param runtimeClass 
	 * 		Runtime class 
	 * 
	 * @param fieldName 
	 * 		Field name 
	 */
	public void onUnsetStaticField(XAPIClass runtimeClass, String fieldName) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/** 
	 * Called when PHP code invokes a static method on a class of this type.
	 *
	 * @param runtimeClass
	 * 		Runtime class
	 * @param methodName
	 * 		Method name
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
		// Find the called method
		XAPIMethod[] methods = runtimeClass.getMethodsByName(methodName);

		// Unlike onInvokeMethod, a missing name is only asserted here, and the first method of
		// that name is used.
		assert methods.length > 0;
		Object methodId = methods[0].getXAPICToken();
		assert Integer.class.isInstance(methodId);
		
		// Static calls pass no object instance to the native router.
		nativeLibrary.methodCallRouter(runtimeContext, ((Integer)methodId).intValue(), null);		
	}

	/** 
	 * Called when PHP code attempts to invoke an undefined static method on a class of this type.
	 *
	 * @param runtimeClass
	 * 		Runtime class
	 * @param methodName
	 * 		Method name
	 * @param runtimeContext
	 * 		Runtime context
	 */
	public void onInvokeUndefinedStaticMethod(XAPIClass runtimeClass, String methodName, RuntimeContext runtimeContext) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	
	//****************** DUMMY CALLBACKS END ***********************************
	
	/**
	 * @see com.ibm.phpj.reflection.XAPIClassCallbacks3
	 * Iterator methods implementation
	 */
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		// Each request gets a new iterator proxy over the object.
		return new XAPICIteratorProxy(objectInstance, nativeLibrary);
	}
	
	public boolean providesIterator(XAPIClass runtimeClass) {
		
		// The answer is cached on the first query for this instance. Later calls reuse it even if
		// a different runtimeClass is passed.
		if (null == providesIterator) {
			this.providesIterator = nativeLibrary.providesIteratorRouter(runtimeClass);
		}
		// Unboxed here, so a null result from the native router would throw at this point.
		return providesIterator;
	}

}
