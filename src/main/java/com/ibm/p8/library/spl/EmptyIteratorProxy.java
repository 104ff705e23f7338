/*
 * Implements PHP's EmptyIterator, which never yields an element. valid always returns false;
 * construct, rewind and next do nothing; key and current throw BadMethodCallException through
 * iterator_exception. onObjectCreated attaches a stateless EmptyIteratorObject, and clones share
 * that same instance.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass(name="EmptyIterator")
@XAPIImplements (value = {"Iterator"})
public class EmptyIteratorProxy extends XAPIObjectCallbacks4BaseImpl implements XAPIObjectCallbacks4, XAPIClassCallbacks2, XAPIDirectObjectCallbacks
{
	
	private RuntimeServices runtimeServices;
	
	public EmptyIteratorProxy(RuntimeServices runtimeServices) {
		this.runtimeServices = runtimeServices;
	}
	
	@XAPIMethod (name = "__construct")
	public void construct (RuntimeContext context, XAPIObject instanceObject)
	{
	}
	
	@XAPIMethod (name = "rewind")
	public void rewind (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
	}
	
	@XAPIMethod (name = "valid")
	public void valid (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		// Returning false makes any loop over the object end before key or current is called.
		runtimeContext.setReturnValue(Boolean.valueOf(false));
	}
	
	@XAPIMethod (name = "key")
	public void key (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		// Reached only when a caller ignores valid; the message and code 0 become the exception's
		// constructor arguments.
		iterator_exception(new Object[] {"Accessing the key of an EmptyIterator", 0}, runtimeServices.getInvocationService(), runtimeServices, "BadMethodCallException");
	}
	
	@XAPIMethod (name = "current")
	public void current (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
		iterator_exception(new Object[] {"Accessing the value of an EmptyIterator", 0}, runtimeServices.getInvocationService(), runtimeServices, "BadMethodCallException");
	}

	@XAPIMethod (name = "next")
	public void next (RuntimeContext runtimeContext, XAPIObject instanceObject)
	{
	}
	
	@Override
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		
		XAPIObject clonedObject = this.runtimeServices.getObjectClassService().cloneObject(objectInstance);
		// The clone receives the same backing instance, which holds no state.
		clonedObject.setNativeObject(objectInstance.getNativeObject());
		return clonedObject;
	}
	
	@Override
	public void onInvokeMethod (XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {		
		
		// Methods are dispatched through their annotations, so this handler is not expected to
		// run; the assertion flags it when assertions are enabled, and otherwise nothing happens.
		assert false : "Iterator's onInvokeMethod gets called for " + methodName;
			
	}

	@Override
	public void onInvokeUndefinedMethod(XAPIObject instanceObject, String methodName, RuntimeContext context) {
		
		com.ibm.phpj.reflection.XAPIClass iteratorClass = instanceObject.getXAPIClass();
		String className = iteratorClass.getName();
		// Reports the call as a runtime error under the "Class.UndefinedMethod" message key, with
		// the class and method names as its arguments.
		this.runtimeServices.raiseError(XAPIErrorType.Error, null, "Class.UndefinedMethod", 
				new Object[] { className, methodName });
		
	}
	
	@Override
	public XAPIIterator onIteratorRequested (XAPIObject objectInstance) {

		// Gives foreach a default iterator built over this object.
		return new XAPIDefaultIterator(objectInstance, runtimeServices);
		
	}
	
	@Override
	public boolean providesIterator (com.ibm.phpj.reflection.XAPIClass runtimeClass) {

		return true;
		
	}
	
	@Override
	public void onObjectCreated(XAPIObject instantiatedObject)
	{
		EmptyIteratorObject backingObject = new EmptyIteratorObject();
		instantiatedObject.setNativeObject(backingObject);
	}

	// Looks up the named exception class, builds an instance from the message array and throws it
	// through the runtime; it uses the services passed in rather than the field.
	public void iterator_exception (Object[] errorMessage, InvocationService invocationServices, RuntimeServices runtimeServices, String exceptionType) {

		com.ibm.phpj.reflection.XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);
		XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);
		runtimeServices.getObjectClassService().throwException(exceptionInstance);
		
	}
		
}
