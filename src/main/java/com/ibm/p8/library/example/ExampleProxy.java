/*
 * Implements the PHP class Example, which the runtime reaches through the callback methods and
 * through the methods annotated with a PHP name. Each new object gets an ExampleObject as its
 * native object in onObjectCreated. first_call hands its string to that object, which invokes
 * second_call back on the same instance through the object class service. Method names given to
 * onInvokeMethod are dispatched case-insensitively, __call takes calls to undefined methods, an
 * undefined constructor raises an error, and no iterator is offered.
 */
package com.ibm.p8.library.example;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * Runtime callbacks and methods of the PHP class "Example".
 * 
 */
@XAPIClass(name = "Example")
public class ExampleProxy extends XAPIObjectCallbacks4BaseImpl implements XAPIDirectObjectCallbacks, XAPIObjectCallbacks4, XAPIClassCallbacks2 {
	
	private RuntimeServices runtimeServices; 

	public ExampleProxy(RuntimeServices inRuntimeServices) {
		this.runtimeServices = inRuntimeServices;
	}
		
	@XAPIMethod(name="second_call")
	public void second_call(RuntimeContext context,XAPIObject instanceObject) {
		// Expects exactly one string argument; a null result means parsing failed, so the method
		// prints a notice and returns without touching args.
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, 1, "s", false);
		
		if(args == null) {
			System.out.println("Second call with no args");
			return;
		}
		
		String str = ((XAPIString)args[0]).getString();
		
		System.out.println("Example: Second call called with " + str);
	}	
	
	@XAPIMethod(name="__call")
	public void undefined_call(RuntimeContext context,XAPIObject instanceObject) {
		// Format "sa" asks for a string holding the called method name, followed by an array
		// holding that call's arguments; only the name is used here.
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, 2, "sa", false);
		
		if(args == null) {
			System.out.println("Example: __call had bad arguments");
			return;
		}
		
		String funcname = ((XAPIString)args[0]).getString();
		
		System.out.println("Example: __call called with function name " + funcname);
		
	}
	
	@XAPIMethod(name="first_call")
	public void first_call(RuntimeContext context,XAPIObject instanceObject) {
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, 1, "s", false);
		
		if(args == null) {
			return;
		}
		// The cast relies on onObjectCreated having stored an ExampleObject on this instance; the
		// string is then passed on to second_call on the same object.
		ExampleObject backingObject = (ExampleObject) instanceObject.getNativeObject();
		
		backingObject.do_first_call((XAPIString)args[0]);
	
		
	}
	

	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext context) {
		runtimeServices.raiseError(XAPIErrorType.Error, null,"task.cannotInstantiate", new Object[0]);	
	}

	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		// Matching ignores case, so "First_Call" reaches first_call; any other name trips the
		// assertion only when assertions are enabled, and otherwise nothing happens.
		if( methodName.equalsIgnoreCase("__call")) {
			System.out.println("Example: OnInvokeMethod called for __call");
			undefined_call( runtimeContext, objectInstance);
		}else if( methodName.equalsIgnoreCase("first_call")) {
			first_call(runtimeContext,objectInstance);
		}else if( methodName.equalsIgnoreCase("second_call")) {
			second_call( runtimeContext,objectInstance);
		} else {
			assert false : "Example: Error: onInvokeMethod gets called for " + methodName;
		}
		
	}
	
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		return null;
	}

	public void onInvokeUndefinedMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		System.out.println("Example: OnInvokeUndefinedmethod called for " + methodName);
		
	}

	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
		return false;
	}

	public void onObjectCreated(XAPIObject instantiatedObject) {
		// Now we just create an instance of the ExampleObject class, and put it
		// inside the actual object as the "native Object"
		ExampleObject backingObject = new ExampleObject(runtimeServices, instantiatedObject);
		instantiatedObject.setNativeObject(backingObject);
	}

}
