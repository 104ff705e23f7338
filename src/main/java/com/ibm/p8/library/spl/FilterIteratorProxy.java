/*
 * Implements the abstract PHP FilterIterator on top of IteratorIteratorProxy. The constructor
 * stores the inner iterator in the FilterIteratorObject that onObjectCreated attaches. rewind and
 * next delegate to that object, which advances past the elements the subclass's accept rejects.
 * accept has an empty body here and is declared abstract, so PHP subclasses must supply it.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass (name = "FilterIterator", extendsClass = "IteratorIterator")
@XAPIAbstract
public class FilterIteratorProxy extends IteratorIteratorProxy
{

	private RuntimeServices runtimeServices;

	public FilterIteratorProxy(RuntimeServices runtimeServices) {
		super(runtimeServices);
		this.runtimeServices = runtimeServices;
		// Sets the inherited class name to this PHP class's name.
		iteratorClassName = "FilterIterator";
	}
	
	@Override
	@XAPIMethod (name="__construct")
	@XAPIArguments(ArgumentNames={"iterator"}, HintClassNames={"Iterator"}, MandatoryArguments=1, MaximumArguments = 1, StrictChecking=XAPIStrictChecking.NONE)
	public void construct (RuntimeContext context, XAPIObject instanceObject)
	{
		
		// Argument errors are thrown as InvalidArgumentException during parsing, and normal
		// reporting is restored before the inner iterator is stored.
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
		Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o", false);
		runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);

		// A failed parse leaves no inner iterator stored.
		if (args != null)
		{
			getNativeObject(instanceObject).setIterator((XAPIObject)args[0]);		
		}

	}
	
	@Override
	@XAPIMethod (name = "rewind")
	public void rewind (RuntimeContext context, XAPIObject instanceObject)
	{
		
		// FilterIteratorObject.rewind rewinds the inner iterator and then moves to the first
		// accepted element.
		getNativeObject(instanceObject).rewind();
		
	}

	@Override
	@XAPIMethod (name = "next")
	public void next (RuntimeContext context, XAPIObject instanceObject)
	{
		
		getNativeObject(instanceObject).next();
		
	}
	
	@Override
	@XAPIMethod (name = "getInnerIterator")
	public void getInnerIterator (RuntimeContext context, XAPIObject instanceObject)
	{
		
		XAPIObject returnValue = getNativeObject(instanceObject).getInnerIterator();
		context.setReturnValue(returnValue);
		
	}

	@XAPIMethod (name = "accept")
	@XAPIAbstract
	public void accept (RuntimeContext context, XAPIObject instanceObject)
	{
		
	}
	
	@Override
	public void onInvokeMethod (XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {		
		
		// Methods are dispatched through their annotations, so this handler is not expected to
		// run; the assertion flags it when assertions are enabled.
		assert false : "FilterIterator onInvokeMethod gets called for " + methodName;
		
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
	public void onObjectCreated (XAPIObject instantiatedObject)
	{
	
		// The wrapping PHP object is handed over so that the backing object can call accept on it.
		FilterIteratorObject backingObject = new FilterIteratorObject(this.runtimeServices, instantiatedObject);
		instantiatedObject.setNativeObject(backingObject);

	}

	private FilterIteratorObject getNativeObject (XAPIObject instanceObject) {
		
		return (FilterIteratorObject)instanceObject.getNativeObject();
		
	}
		
}
