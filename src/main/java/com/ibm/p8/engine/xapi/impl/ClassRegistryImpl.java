/*
 * Keeps a registry of extension-provided classes, keyed by lower-cased name, alongside the
 * interpreter's own `Classes` table. The `registerClass` overloads fill in defaults and funnel
 * into the six-argument form. That form builds an `XAPIClass` through `XAPIReflectionUtils` and
 * passes it to `registerPreparedClass`, which stamps the extension id, rejects duplicates, records
 * the class locally and adds it to the runtime table. Later, `resolveExtensionClasses` resolves
 * every registered class once, while `verifyExtensionClasses` only checks them. Methods that touch
 * the map first assert the calling thread and runtime through `threadCheck`.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIReflectionUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.ClassRegistry;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Logger;

public class ClassRegistryImpl implements ClassRegistry
{

	private ThreadCheck threadCheck;
	
	private RuntimeInterpreter runtimeInterpreter;
	
	/**
	 * Insertion order is kept, so resolution and verification walk classes in registration order.
	 * Keys are lower-cased, making lookups case-insensitive.
	 */
	private LinkedHashMap<String,PHPClass> classes = new LinkedHashMap<String,PHPClass>();

	/**
	 * Set only after every class has resolved. If a `FatalError` leaves it false, the next call
	 * walks the map again, and classes already resolved are skipped by their `isResolved` check.
	 */
	private boolean extensionClassesResolved;
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	public ClassRegistryImpl(RuntimeInterpreter interpreter)
	{
		this.threadCheck = interpreter.getThreadCheck();

		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			LOGGER.log(SAPILevel.DEBUG, "5526");
		}		  
		runtimeInterpreter = interpreter;
	}

	public XAPIClass registerClass(ClassInformation registerClass, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes)
	{
		// Defaults to no class callback types and extension id 0.
		return registerClass(registerClass, classCallbacks, objectCallbacks, callbackTypes, new XAPIClassCallbackType[0], 0);
	}
	
	public XAPIClass registerClass(ClassInformation registerClass, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, XAPIClassCallbackType []classCallbackTypes)
	{
		return registerClass(registerClass, classCallbacks, objectCallbacks, callbackTypes, classCallbackTypes, 0);
	}

	public XAPIClass registerClass(ClassInformation registerClass, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, int extensionId)
	{
		return registerClass(registerClass, classCallbacks, objectCallbacks, callbackTypes, new XAPIClassCallbackType[0], extensionId);
	}

	public XAPIClass registerClass(ClassInformation registerClass, XAPIClassCallbacks classCallbacks, XAPIObjectCallbacks objectCallbacks, XAPIObjectCallbackType[] callbackTypes, XAPIClassCallbackType[]classCallbackTypes, int extensionId)
	{
		// The thread check only runs when assertions are enabled; otherwise the call proceeds
		// unchecked.
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	   
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] inserts = {registerClass.getName()};  
			LOGGER.log(SAPILevel.DEBUG, "4013", inserts);
		}
		
		RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
		
		/* 
		 * Construct class implementation, from the externally provided 
		 * information and callbacks.
		 */
		XAPIClass createdClass = XAPIReflectionUtils.createClass(runtimeManager.getRuntimeServices(), runtimeInterpreter, registerClass, classCallbacks, objectCallbacks, callbackTypes, classCallbackTypes);
		
		assert createdClass != null;
		
		/* 
		 * Finish constructing by registering the class with the
		 * interpreter.
		 */
		if (createdClass != null)
		{
			// When `createClass` returns null and assertions are off, registration is skipped and
			// null is returned to the caller.
			registerPreparedClass(createdClass, extensionId);
		}
		
		/* 
		 * class has been fully constructed and registered, 
		 * and is ready for use.  Return it. 
		 */
		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = {registerClass.getName()};  
			LOGGER.log(SAPILevel.INFO, "4144", inserts);
		}
		return createdClass;
	}
	
	public void registerPreparedClass(XAPIClass registerClass, int extensionId)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
			Object[] inserts = {extensionId, registerClass.getName()};  
			LOGGER.log(SAPILevel.INFO, "3099", inserts);
		}
		
		/* 
		 * Grab the underlying runtime class object 
		 */
		XAPIClassImpl internalClass = (XAPIClassImpl)registerClass;
		PHPClass runtimeClass = internalClass.getRuntimeClass();
		
		/*
		 * Record the extension ID
		 */
		runtimeClass.setExtensionId(extensionId);
		
		/*
		 * Check if this class has already been registered
		 */
		NameString className = runtimeClass.getName();
		// Lower-casing makes "MyClass" and "MYCLASS" the same key, so registering the second
		// throws `AlreadyRegistered`.
		String lowerCaseClassName = className.lowerCase();
		if (classes.containsKey(lowerCaseClassName))
		{
			throw new XAPIException(XAPIExceptionCode.AlreadyRegistered, "Class already registered in runtime [" + lowerCaseClassName + "]");
		}
		
		/* 
		 * Register class with this registry.
		 */
		classes.put(lowerCaseClassName, runtimeClass);
		
		Classes runtimeClasses = runtimeInterpreter.getClasses();
		runtimeClasses.addPHPClass(runtimeClass);
		
		assert isClassDefined(className.mixedCase());
	}

	public void unregisterClass(String className)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		// Names that are not registered are ignored silently. Only the local map changes, so
		// `isClassDefined` and `getXAPIClass` stop reporting the class.
		String lowerCaseClassName = className.toLowerCase();
		if (classes.containsKey(lowerCaseClassName))
		{
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = {className};  
				LOGGER.log(SAPILevel.INFO, "4145", inserts);
			}
			classes.remove(lowerCaseClassName);
		}
	}


	public boolean isClassDefined(String className)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		String lowerCaseClassName = className.toLowerCase();
		return classes.containsKey(lowerCaseClassName);
	}


	public XAPIClass getXAPIClass(String className)
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		
		String lowerCaseClassName = className.toLowerCase();
		// Returns null for names never registered or already unregistered. Otherwise the runtime
		// class supplies its `XAPIClass` view for this interpreter.
		PHPClass runtimeClass = classes.get(lowerCaseClassName);
		if (runtimeClass != null)
		{
			return runtimeClass.getXAPIClass(runtimeInterpreter);
		}
		return null;
	}
	
	public Set<XAPIClass> getXAPIClasses()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
	  
		// A `HashSet` is used, so unlike the backing map, the result carries no registration
		// order.
		Set<XAPIClass> xapiClasses = new HashSet<XAPIClass>();
		for (PHPClass phpClass : this.classes.values())
		{
			xapiClasses.add(phpClass
					.getXAPIClass(runtimeInterpreter));
		}
		return xapiClasses;
	}  

	public void resolveExtensionClasses()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		// Makes repeated calls cheap once a full pass has succeeded.
		if (extensionClassesResolved)
		{
			return;	
		}
		
		if (LOGGER.isLoggable(SAPILevel.INFO))
		{
		  LOGGER.log(SAPILevel.INFO, "4146");
		}
		
		for (PHPClass classInstance : this.classes.values())
		{
			/* 
			 * Make sure the class definition have been fully resolved.  If
			 * it can't be resolved now, it will never resolve.
			 */

			/* 
			 * Extension classes should not have a name which would
			 * make this fail.
			 */
			NameString className = classInstance.getName();
		  
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] inserts = {classInstance.getName().toString()};
				LOGGER.log(SAPILevel.DEBUG, "4147", inserts);
			}
		  
			Classes classes = runtimeInterpreter.getClasses();
			// The registry and the interpreter's table must hold the same object for each name;
			// this is checked only under assertions.
			assert(classInstance == classes.getPHPClassWithoutChecks(className));
		  
			/* 
			 * Class should not have any parents, so pass null
			 * as the parent.
			 */
			assert classInstance.isInternal();
			
			if (!classInstance.isResolved())
			{
				// Extension classes are resolved with a null parent.
				classInstance.resolveBeforeExecution(runtimeInterpreter, null);
			}
			
			// Checked again because `resolveBeforeExecution` can return without resolving. The
			// first failure throws `FatalError`, stopping the loop and leaving the flag false.
			if (!classInstance.isResolved())
			{
			  	if (LOGGER.isLoggable(SAPILevel.SEVERE))
			  	{
				  // The hash code of the `Classes` table is logged so the failing runtime table
				  // can be told apart from others.
				  Object[] inserts = {classInstance.getName(), this.runtimeInterpreter.getClasses().hashCode()};
				  LOGGER.log(SAPILevel.SEVERE, "3100", inserts);
			  	}
				throw new FatalError("The following extension class could not be fully resolved at the beginning of a request: " + classInstance.getName());
			}
			
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] inserts = {classInstance.getName()};
				LOGGER.log(SAPILevel.INFO, "3101", inserts);
			}
		}
		extensionClassesResolved = true;
	}
	
	/**
	 * Runs the same walk as `resolveExtensionClasses` but never resolves anything. It returns
	 * false at the first unresolved class, and true when all are resolved or the registry is
	 * empty.
	 */
	public boolean verifyExtensionClasses()
	{
		assert threadCheck.assertableCheckCallingThreadAndRuntime();
		Classes classes = runtimeInterpreter.getClasses();
		for (PHPClass classInstance : this.classes.values())
		{
			/* 
			 * Make sure the class definition have been fully resolved.  If
			 * it can't be resolved now, it will never resolve.
			 */
		  
			/* 
			 * Extension classes should not have a name which would
			 * make this fail.
			 */
			assert classInstance.isInternal();
			NameString className = classInstance.getName();
			assert(classInstance == classes.getPHPClassWithoutChecks(className));
			
			if (!classInstance.isResolved())
			{
				return false;
			}
		}
		
		return true;
	}
}
