/*
 * Turns an XAPI class registration into a runtime PHPClass, and creates, clones and wraps objects
 * of such classes. createClass builds the PHPClass and attaches an object event handler and a
 * class event handler. It then calls createConstructors, createMethods, createProperties and
 * createConstants in that order and returns the XAPIClass view of the still-unresolved class.
 * createObject, by contrast, asserts that the class it looks up is already resolved. Proxy
 * creation first asks a ProxyObjectFactory registered for the native value's class, and otherwise
 * falls back to a "Java" or "JavaClass" object that holds the native value. The remaining helpers
 * read or replace an object's callbacks, and search an object's property table or a class's fields
 * and methods by name.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Method;

/**
 * Holds static helpers only, and all of them share no state between calls.
 */
public class XAPIReflectionUtils {

	private XAPIReflectionUtils(){
		
	}
	
	/**
	 * Accepts at most one constructor, so an empty array adds nothing to the class. The one
	 * constructor is not bound to its own Java method; its calls go through the shared
	 * routeInvokeConstructor router. Every failed check raises a Warning naming the class and then
	 * throws the matching XAPIException.
	 */
	public static void createConstructors(RuntimeInterpreter runtimeInterpreter, XAPIMethod[] classConstructors, PHPClass runtimeClass){
		final NameString CONSTRUCTOR_METHOD_NAME = new NameString("__construct");
		Method routeInvokeConstructor = XAPIObjectEventHandler.getRouteInvokeConstructor();		
		RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
		RuntimeServices runtimeServices = runtimeManager.getRuntimeServices();
		String runtimeClassName = runtimeClass.getName().toString();
		
		// With two or more constructors the warning is raised and the exception thrown before any
		// constructor is built, so none is added.
		if(classConstructors.length > 1){
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.TooManyConstructors", new Object[]{runtimeClassName});
			throw new XAPIException(XAPIExceptionCode.TooManyConstructors, runtimeClassName);
		} else {
			for(XAPIMethod currentConstructor : classConstructors){
				//Validate the basic constructor	
				PHPMethod runtimeConstructor = new PHPMethod();	
				XAPIVisibility visibility = currentConstructor.getVisibility();
				runtimeConstructor.setVisibility(TypeConvertor.getVisibility(visibility));
		
				FunctionInformation functionInformation = new FunctionInformationImpl();	
			
				//Name must match the class name or __construct	
				NameString constructorName = new NameString(currentConstructor.getName());
				// Only two names are accepted: one that matches the runtime class name according
				// to sameAs, or __construct. For example, a class Foo accepts "Foo" or
				// "__construct", while "init" throws ConstructorMustMatchClassName.
				if(constructorName.sameAs(runtimeClass.getName()) || constructorName.sameAs(CONSTRUCTOR_METHOD_NAME)){
					//Keep going, this is right	
				} else {
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.ConstructorMustMatchClassName", new Object[]{runtimeClassName});
					throw new XAPIException(XAPIExceptionCode.ConstructorMustMatchClassName,runtimeClassName);
				}
				runtimeConstructor.setName(constructorName);
				functionInformation.setFunctionName(constructorName.mixedCase());
							
				// The router comes from XAPIObjectEventHandler, so the event handler dispatches
				// the PHP constructor call instead of a direct Java binding.
				functionInformation.setReflectionMethod(routeInvokeConstructor);
							
				// The array returned by getArguments must be an ArgumentInformation[] at runtime,
				// or this cast throws ClassCastException.
				functionInformation.setArguments((ArgumentInformation[])currentConstructor.getArguments());	
							
				//Constructors must not be static	
				boolean staticMember = currentConstructor.getStatic();
				// A constructor that is declared static is rejected.
				if(staticMember){
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.StaticConstructorsNotSupported", new Object[]{runtimeClassName});
					throw new XAPIException(XAPIExceptionCode.StaticConstructorsNotSupported,runtimeClassName);
				}
				
				boolean finalMember = currentConstructor.getFinal();
				runtimeConstructor.setFinal(finalMember);	 
							
				//May affect how PHP calls a method	
				boolean allowsStaticCalls = currentConstructor.getAllowsStaticCalls();
				// A constructor that allows static calls is rejected with the same
				// StaticConstructorsNotSupported code as a static one.
				if(allowsStaticCalls){
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.StaticConstructorsNotSupported", new Object[]{runtimeClassName});
					throw new XAPIException(XAPIExceptionCode.StaticConstructorsNotSupported,runtimeClassName);
				}
				
				boolean abstractMember = currentConstructor.getMemberType() == XAPIMemberType.Abstract;
				
				// An abstract constructor is rejected too, and none of these checks leaves a
				// partial method on the class.
				if(abstractMember){
					runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.ConstructorsMustNotBeAbstract", new Object[]{runtimeClassName});
					throw new XAPIException(XAPIExceptionCode.ConstructorsMustNotBeAbstract,runtimeClassName);
				}
			
				InvocableFunction invocableFunction = new InvocableFunction(functionInformation);

				String docComment = currentConstructor.getDocComment();

				if(docComment != null){
					PHPValue commentValue = PHPString.create(docComment);
					invocableFunction.setDocComment(commentValue);
					// The assert is checked only when assertions are enabled.
					assert invocableFunction.getDocComment() != null;
				}
							
				// The XAPI token is copied onto the runtime method as it is, without being
				// interpreted here.
				Object methodToken = currentConstructor.getXAPICToken();
				runtimeConstructor.setXAPICToken(methodToken);
													
				runtimeConstructor.setMethodBody(invocableFunction);	
				invocableFunction.setDeclaringClassName(runtimeClass.getName());
				runtimeConstructor.setDeclaringPHPClass(runtimeClass);
							
				// Runs only after every check has passed, so a rejected constructor never reaches
				// the class's method table.
				runtimeClass.addMethod(runtimeInterpreter, runtimeConstructor);
			}
		}
	}
	
	/**
	 * Builds one PHPMethod per XAPIMethod, with an InvocableFunction as its body. Unlike
	 * constructors, methods get no name, count or modifier checks here; each is added as given.
	 * The only choice made per method is which Java Method the function will invoke.
	 */
	public static void createMethods(RuntimeInterpreter runtimeInterpreter, XAPIMethod[] classMethods, PHPClass runtimeClass, XAPIObjectCallbacks callbacks){
		Method routerInvokeMethod = XAPIObjectEventHandler.getRouteInvokeMethod();
		Method routerInvokeStaticMethod = XAPIClassEventHandler.getRouteInvokeStaticMethod();
		
		for(XAPIMethod currentMethod : classMethods){
			//Validate the basic method	
			PHPMethod runtimeMethod = new PHPMethod();	
			XAPIVisibility visibility = currentMethod.getVisibility();
			runtimeMethod.setVisibility(TypeConvertor.getVisibility(visibility));
					
			NameString methodName = new NameString(currentMethod.getName());
			runtimeMethod.setName(methodName);
	
			FunctionInformation functionInformation = new FunctionInformationImpl();	
			
			// The PHP-facing function name keeps the method's mixed-case spelling, while the
			// PHPMethod itself holds the NameString.
			functionInformation.setFunctionName(methodName.mixedCase());			
			functionInformation.setArguments((ArgumentInformation[])currentMethod.getArguments());
							
			boolean staticMember = currentMethod.getStatic();
			boolean finalMember = currentMethod.getFinal();
			boolean allowsStaticCalls = currentMethod.getAllowsStaticCalls(); //May affect how PHP calls a method
			boolean abstractMember = currentMethod.getMemberType() == XAPIMemberType.Abstract;
						
			Method method = currentMethod.getMethodImplementation();
			
			// Direct mapping is chosen only when the object callbacks are
			// XAPIDirectObjectCallbacks and the method has a Java implementation, and this takes
			// priority over the static check. For example, a static method with direct callbacks
			// and an implementation is bound directly, not to the static router. Without an
			// implementation, instance methods use the object router and static methods use the
			// class router.
			if(callbacks instanceof XAPIDirectObjectCallbacks && method != null){
				//Optimised direct mapping, map the PHP method to a java method
				functionInformation.setReflectionMethod(method);		
			} else if(!staticMember){
				functionInformation.setReflectionMethod(routerInvokeMethod);		
			} else {
				//Static method, let some static logic route it
				functionInformation.setReflectionMethod(routerInvokeStaticMethod);	
			}
			
			// The annotation is read after setArguments, so any argument information it loads is
			// applied later than the XAPIMethod's own arguments.
			if(method != null){
				XAPIArguments argumentAnnotation = method.getAnnotation(XAPIArguments.class);
				if(argumentAnnotation != null){
					functionInformation.loadArgumentInformationFromAnnotation(argumentAnnotation);
				}
			}
			
			InvocableFunction invocableFunction = new InvocableFunction(functionInformation);
			invocableFunction.setStatic(staticMember);
			// Static calls are forbidden only for instance methods that do not allow them. For
			// example, an instance method with allowsStaticCalls false gets true here, while a
			// static method always gets false.
			invocableFunction.setForbidStaticCalls(!allowsStaticCalls && !staticMember);
			
			if(abstractMember){
				// Abstract methods are marked on the function, which is given the PHPMethod it
				// belongs to.
				invocableFunction.setAbstract(runtimeMethod);
			}		
			
			invocableFunction.setDeclaringClassName(runtimeClass.getName());
			
			String docComment = currentMethod.getDocComment();
			
			if(docComment != null){
				PHPValue commentValue = PHPString.create(docComment);
				invocableFunction.setDocComment(commentValue);
				assert invocableFunction.getDocComment() != null;
			}
					
			Object methodToken = currentMethod.getXAPICToken();
			runtimeMethod.setXAPICToken(methodToken);
			
			runtimeMethod.setMethodBody(invocableFunction);	
			runtimeMethod.setFinal(finalMember);
			runtimeMethod.setDeclaringPHPClass(runtimeClass);
			
			runtimeClass.addMethod(runtimeInterpreter, runtimeMethod);
		}
	}
	
	/**
	 * Returns a PHP array keyed by property name, with each property's default value as the value.
	 * Each entry is also linked back to its descriptor, so that lookups can recover visibility and
	 * the other flags. An empty field array yields an empty map.
	 */
	public static PHPArray createPropertyMap(RuntimeInterpreter runtimeInterpreter, XAPIField[] runtimeFields, PHPClass runtimeClass){
		PHPArray propertyMap = new PHPArray();
		
		for(XAPIField currentField : runtimeFields){
			PHPPropertyDescriptor runtimeProperty = createProperty(runtimeInterpreter, currentField);
			
			if(runtimeProperty != null){
				// putValue returns the stored node, and the descriptor is attached to that node
				// rather than to the value.
				propertyMap.putValue(runtimeProperty.getName(), runtimeProperty.getDefaultValue()).setPropertyDescriptor(runtimeProperty);
			}	
		}
		return propertyMap;		
	}
	
	/**
	 * Builds a descriptor from one XAPI field, copying its visibility, static and final flags and,
	 * when present, its doc comment.
	 */
	public static PHPPropertyDescriptor createProperty(RuntimeInterpreter runtimeInterpreter, XAPIField runtimeField){
		PHPPropertyDescriptor runtimeProperty = new PHPPropertyDescriptor();
		XAPIVisibility visibility = runtimeField.getVisibility();
		runtimeProperty.setVisibility(TypeConvertor.getVisibility(visibility));
				
		//Name
		ByteString propertyName = ByteString.createRuntimeEncoded(runtimeInterpreter, runtimeField.getName());
		runtimeProperty.setName(propertyName);			
				
		//Should we block static or not visible properties?
		boolean staticMember = runtimeField.getStatic();
		runtimeProperty.setStatic(staticMember);
				
		//Should we block final properties?
		boolean finalMember = runtimeField.getFinal();
		runtimeProperty.setFinal(finalMember);
				
		// Every property built here is flagged as bridged. Constants built in createConstants
		// never receive this flag.
		runtimeProperty.setBridged(true);
		
		XAPIValue defaultValue = runtimeField.getDefaultValue();
		XAPIValueImpl valueInstance = (XAPIValueImpl)defaultValue;
		// The default value must be a non-null XAPIValueImpl, since it is cast and unwrapped to
		// the runtime PHPValue that the property stores.
		runtimeProperty.setDefaultValue(valueInstance.getValue());
		
		//Doccomment
		String docComment = runtimeField.getDocComment();
		if(docComment != null){
			PHPValue commentValue = PHPString.create(docComment);
			runtimeProperty.setDocComment(commentValue);
			assert runtimeProperty.getDocComment() != null;
		}
		
		return runtimeProperty;
	}
	
	/**
	 * Adds each field to the class as a declared property, in array order, using the same
	 * descriptor that createProperty builds.
	 */
	public static void createProperties(RuntimeInterpreter runtimeInterpreter, XAPIField[] classFields, PHPClass runtimeClass){
		for(XAPIField currentField : classFields){
			PHPPropertyDescriptor runtimeProperty = createProperty(runtimeInterpreter, currentField);
			
			if(runtimeProperty != null){
				runtimeClass.addProperty(runtimeInterpreter, runtimeProperty);
			}
		}			
	}
	
	/**
	 * Builds constant descriptors much as createProperty builds properties, with the same name
	 * encoding, visibility and default-value unwrapping. It copies no final flag and sets no
	 * bridged flag, and it registers each result with addConstant instead of addProperty.
	 */
	public static void createConstants(RuntimeInterpreter runtimeInterpreter, XAPIField[] constants, PHPClass runtimeClass){
		for(XAPIField currentField : constants){
			PHPPropertyDescriptor runtimeConstant = new PHPPropertyDescriptor();
			XAPIVisibility visibility = currentField.getVisibility();
			runtimeConstant.setVisibility(TypeConvertor.getVisibility(visibility));
				
			//Name
			ByteString propertyName = ByteString.createRuntimeEncoded(runtimeInterpreter, currentField.getName());
			runtimeConstant.setName(propertyName);			
				
			//Should we block static or not visible properties?
			boolean staticMember = currentField.getStatic();
			runtimeConstant.setStatic(staticMember);
			
			XAPIValue defaultValue = currentField.getDefaultValue();
			XAPIValueImpl valueInstance = (XAPIValueImpl)defaultValue;
			runtimeConstant.setDefaultValue(valueInstance.getValue());	
			
			//Doccomment
			String docComment = currentField.getDocComment();
			if(docComment != null){
				PHPValue commentValue = PHPString.create(docComment);
				runtimeConstant.setDocComment(commentValue);
				assert runtimeConstant.getDocComment() != null;
			}				
							
			runtimeClass.addConstant(runtimeInterpreter, runtimeConstant);
		}			
	}
	
	/**
	 * Both event handlers are built before the class exists and are attached to it first, so that
	 * later method and property setup happens on a class that already has its handlers.
	 */
	public static XAPIClass createClass(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter, ClassInformation registerClass, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, XAPIClassCallbackType[] classCallbackTypes){
		String className = registerClass.getName();
		XAPIObjectEventHandler objectHandlers = new XAPIObjectEventHandler(runtimeInterpreter, objectCallbacks, callbackTypes);
		XAPIClassEventHandler classEventHandler = new XAPIClassEventHandler(runtimeInterpreter, classCallbacks, classCallbackTypes);
		PHPClass runtimeClass = PHPClass.createClass(new NameString(className));
		runtimeClass.setObjectHandlers(objectHandlers);
		XAPIMemberType memberType = registerClass.getMemberType();
		
		runtimeClass.setEventHandler(classEventHandler);
		// The member type decides the class type, for example whether the class is an interface.
		runtimeClass.setType(TypeConvertor.getMemberType(memberType));	
		
		//Resolve any interfaces
		XAPIClass[] interfaces = registerClass.getImplementedInterfaces();
		
		//Resolve the superclass
		if(memberType != XAPIMemberType.Interface){
			//Interfaces can not have a super class
			XAPIClass superClass = registerClass.getSuperClass();
			if(superClass != null){
				runtimeClass.setSuperClassName(new NameString(superClass.getName()));
			}
		}
		
		//We can add these now without problems, as they are just interface entries
		for(XAPIClass interfaceClass : interfaces){
			String interfaceName = interfaceClass.getName();
			runtimeClass.addInterface(new NameString(interfaceName));
		}
		
		String docComment = registerClass.getDocComment();

		if(docComment != null){
			PHPValue commentValue = PHPString.create(docComment);
			runtimeClass.setDocComment(commentValue);
			assert runtimeClass.getDocComment() != null;
		}
		
		//Add constructor
		XAPIMethod[] constructors = registerClass.getConstructors();
		// Constructors are added first. If that step throws, the exception propagates out of
		// createClass and no XAPIClass is returned.
		createConstructors(runtimeInterpreter, constructors, runtimeClass);

		//Add methods
		XAPIMethod[] methods = registerClass.getMethods();
		createMethods(runtimeInterpreter, methods, runtimeClass, objectCallbacks);
		
		//Add properties
		XAPIField[] fields = registerClass.getFields();
		createProperties(runtimeInterpreter, fields,runtimeClass);
				
		//Add constants
		XAPIField[] constants = registerClass.getConstants();
		createConstants(runtimeInterpreter, constants,runtimeClass);
		// The class must still be unresolved here. createObject later asserts the opposite, so
		// resolution has to happen between the two calls.
		assert(runtimeClass.isResolved() == false);
		return runtimeClass.getXAPIClass(runtimeInterpreter);
	}

	/**
	 * Looks the class up again by name in the interpreter's class table, creates a PHP object
	 * carrying the given user data, and wraps it as an XAPIObject.
	 */
	public static XAPIObject createObject(XAPIClass runtimeClass, Object userData, RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter){
		Classes classes = runtimeInterpreter.getClasses();
		
		PHPClass objectClass = classes.getPHPClass(new NameString(runtimeClass.getName()));
		assert(objectClass.isResolved() == true);
		PHPValue objectValue = PHPObject.createObject(objectClass,userData);
		return XAPIObjectFactory.createObject(runtimeInterpreter, objectValue);		
	}
	
	/**
	 * Unwraps both the object and its class to their runtime forms, so the object must come from
	 * this runtime and its class must be an XAPIClassImpl. The runtime class performs the clone,
	 * and the copy is wrapped again.
	 */
	public static XAPIObject cloneObject(XAPIObject objectToClone, RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter){
		PHPValue runtimeObjectToClone = (PHPValue)objectToClone.getImplementation();
		PHPClass runtimeClass = ((XAPIClassImpl)objectToClone.getXAPIClass()).getRuntimeClass();
		PHPValue clonedObject = runtimeClass.cloneInstance(runtimeObjectToClone);
		return XAPIObjectFactory.createObject(runtimeInterpreter, clonedObject);
	}
	
	/**
	 * Finds a factory by the exact runtime class of the native value. If there is no factory, or
	 * the factory returns null, the default proxy is used instead.
	 */
	public static XAPIObject createProxyObject(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter, Object nativeValue){
		//Get the native class
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		Class<?> nativeClass = nativeValue.getClass();
		
		//First of all, query to see if the class is registered, return the default if not.
		// If it is, then, use the factory to create it
		ProxyObjectFactory proxyObjectFactory = objectClassService.getProxyObjectFactory(nativeClass);
		if(proxyObjectFactory != null){
			XAPIObject objectInstance = proxyObjectFactory.createProxyObject(nativeValue);
			if(objectInstance != null){
				return objectInstance;
			}
		}
		
		return createDefaultProxyObject(runtimeServices, runtimeInterpreter, nativeValue);
		
	}

	/**
	 * Picks the runtime class by the kind of native value. For example, String.class gets a
	 * "JavaClass" object, while the string "abc" gets a "Java" object.
	 */
	public static XAPIObject createDefaultProxyObject(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter, Object nativeValue) {
		String objectCallbacksClassName = "Java";
		
		if(nativeValue instanceof Class){
			objectCallbacksClassName = "JavaClass";
		}
		
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();

		XAPIClass objectCallbacksClass = objectClassService.getXAPIClass(objectCallbacksClassName);	
		// The object is created without user data, and the native value is attached afterwards
		// only if creation returned an object.
		XAPIObject objectInstance = XAPIReflectionUtils.createObject(objectCallbacksClass, null, runtimeServices, runtimeInterpreter);
		if(objectInstance != null){		
			objectInstance.setNativeObject(nativeValue);
		}		
		return objectInstance;
	}
	
	/**
	 * Returns the callbacks only when the object's handlers are an XAPIObjectEventHandler. An
	 * object with any other handlers yields null.
	 */
	public static XAPIObjectCallbacks getObjectCallbacks(XAPIObject runtimeObject){
		PHPValue objectValue = (PHPValue)runtimeObject.getImplementation();
		ObjectHandlers objectHandlers = objectValue.castToObject().getObjectHandlers();
		
		if(objectHandlers instanceof XAPIObjectEventHandler){
			XAPIObjectEventHandler objectEventHandler = (XAPIObjectEventHandler)objectHandlers;
			
			if(objectEventHandler != null){
				return objectEventHandler.getObjectCallbacks();
			}
		}
	
		return null;
	}
	
	/**
	 * Replaces the handlers of this single object with a new event handler. The class, and the
	 * other objects of the class, keep their handlers.
	 */
	public static void setObjectCallbacks(XAPIObject runtimeObject, RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes){
		PHPValue objectValue = (PHPValue)runtimeObject.getImplementation();
		XAPIObjectEventHandler objectEventHandler = new XAPIObjectEventHandler(runtimeInterpreter, objectCallbacks, callbackTypes);
		
		PHPObject objectInstance = objectValue.castToObject();
		objectInstance.setObjectHandlers(objectEventHandler);
	}
	
	/**
	 * Scans the object's property table in order and compares mangled names, so both the name and
	 * whatever the mangling encodes must match. The first match is returned. If none matches, it
	 * throws ReflectionInvalidField, which carries the plain property name.
	 */
	public static ArrayNode findInstanceProperty(XAPIObject object, PHPPropertyDescriptor runtimeProperty){
		PHPValue objectValue = TypeConvertor.convertToRuntimeType(object);
		PHPObject objectContents = objectValue.castToObject();
		ByteString runtimeKey = runtimeProperty.getMangledName();
		
		for(ArrayIterator iterator=objectContents.getProperties().iterator(); iterator.hasCurrent(); iterator.next()){
			ArrayNode property = iterator.getCurrentNode();
			if (property.getMangledName().equals(runtimeKey)){
				return property;
			}
		}		
		throw new XAPIException(XAPIExceptionCode.ReflectionInvalidField,runtimeProperty.getName().getJavaString());
	}
	
	/**
	 * Performs the same scan as findInstanceProperty, but reports a missing property as false
	 * instead of throwing.
	 */
	public static boolean isInstanceProperty(XAPIObject object, PHPPropertyDescriptor runtimeProperty){
		PHPValue objectValue = TypeConvertor.convertToRuntimeType(object);
		PHPObject objectContents = objectValue.castToObject();
		ByteString runtimeKey = runtimeProperty.getMangledName();
		
		for(ArrayIterator iterator=objectContents.getProperties().iterator(); iterator.hasCurrent(); iterator.next()){
			ArrayNode property = iterator.getCurrentNode();
			if (property.getMangledName().equals(runtimeKey)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first field whose name is exactly equal to the given name, compared
	 * case-sensitively, or null if no field matches.
	 */
	public static XAPIField findField(XAPIClass runtimeClass, String fieldName){
		XAPIField matchedField = null;
		
		for(XAPIField field : runtimeClass.getFields()){
			if(field.getName().equals(fieldName)){
				matchedField = field;
				break;
			}
		}
		
		return matchedField;
	}
	
	/**
	 * Returns the first method whose name is exactly equal to the given name, compared
	 * case-sensitively, or null if no method matches.
	 */
	public static XAPIMethod findMethod(XAPIClass runtimeClass, String methodName){
		XAPIMethod matchedMethod = null;
		
		for(XAPIMethod method : runtimeClass.getMethods()){
			if(method.getName().equals(methodName)){
				matchedMethod = method;
				break;
			}
		}
		
		return matchedMethod;
	}
	
};
