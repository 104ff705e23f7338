/*
 * Implements PHP's InfiniteIterator by wrapping an inner iterator in an InfiniteIteratorObject.
 * Only next differs from the inherited behaviour: when the inner iterator runs out, it is rewound,
 * so iteration starts over from the first element.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass (name = "InfiniteIterator", extendsClass = "IteratorIterator")
public class InfiniteIteratorProxy extends IteratorIteratorProxy
{

	private RuntimeServices runtimeServices;

	public InfiniteIteratorProxy (RuntimeServices runtimeServices) 
	{
		super(runtimeServices);
		this.runtimeServices = runtimeServices;
		iteratorClassName = "InfiniteIterator";
	}

	@Override
	@XAPIMethod (name = "__construct")
	@XAPIArguments(ArgumentNames={"iterator"}, HintClassNames={"Iterator"}, MandatoryArguments=1, MaximumArguments = 1, StrictChecking=XAPIStrictChecking.NONE)
	public void construct (RuntimeContext context, XAPIObject instanceObject)
	{
		
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
		// A failed parse of the single object argument throws InvalidArgumentException. Normal
		// reporting is restored before the result is used, and a null result leaves no inner
		// iterator stored.
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o", false);
		
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);

		if (args != null)
		{
			
			getNativeObject(instanceObject).setIterator((XAPIObject)args[0]);	
		}

		
	}
	
	@Override
	@XAPIMethod (name = "next")
	public void next (RuntimeContext context, XAPIObject instanceObject)
	{
		
		getNativeObject(instanceObject).next();
		
		// Wrap-around example: with inner elements a and b, next after b finds the inner iterator
		// invalid, rewinds it and fetches again to pick up a. An empty inner iterator stays
		// invalid after the rewind, so no fetch happens and the loop ends.
		if (getNativeObject(instanceObject).valid()) {
			getNativeObject(instanceObject).fetch(false);
		} else {
			getNativeObject(instanceObject).rewind();
			if (getNativeObject(instanceObject).valid()) {			
				getNativeObject(instanceObject).fetch(false);
			}
		}
		
	}
	
	@Override
	public void onInvokeMethod (XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {		
		
		// Methods are dispatched through their annotations, so this handler is not expected to
		// run; the assertion flags it when assertions are enabled.
		assert false : "Infinite iterator onInvokeMethod gets called for " + methodName;
		
	}
	
	@Override
	public XAPIIterator onIteratorRequested (XAPIObject objectInstance) {

		return new XAPIDefaultIterator(objectInstance, runtimeServices);
		
	}
	
	@Override
	public boolean providesIterator (com.ibm.phpj.reflection.XAPIClass runtimeClass) {

		return true;
		
	}
	
	@Override
	public void onObjectCreated (XAPIObject instanceObject)
	{
		
		InfiniteIteratorObject backingObject = new InfiniteIteratorObject(runtimeServices);
		// Every PHP method here casts the native object to InfiniteIteratorObject, so this
		// attachment must happen first.
		instanceObject.setNativeObject(backingObject);

	}

	private InfiniteIteratorObject getNativeObject (XAPIObject instanceObject) {
		
		return (InfiniteIteratorObject)instanceObject.getNativeObject();
		
	}
		
}
