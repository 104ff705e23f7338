/*
 * Exposes the PHP IteratorIterator class, implementing OuterIterator, to the runtime.
 * onObjectCreated attaches an IteratorIteratorObject to each instance, and every PHP method casts
 * that native object back and delegates to it. __construct validates its argument and classifies
 * it as Traversable, Iterator or IteratorAggregate before handing it to the backing object. rewind
 * and next move the inner iterator and then fetch, so valid, key and current only read cached
 * values. Calls to undefined methods are forwarded to the inner iterator, while cloning or an
 * undefined constructor raise errors.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;

@XAPIClass(name = "IteratorIterator")
@XAPIImplements("OuterIterator")
public class IteratorIteratorProxy extends XAPIObjectCallbacks4BaseImpl implements XAPIObjectCallbacks4,
	XAPIClassCallbacks2, XAPIDirectObjectCallbacks {

    /**
     * Class name reported in the error when an undefined method is called while no inner iterator
     * exists.
     */
    protected String iteratorClassName = "IteratorIterator";

    private static final String ITERATOR_ITERATOR_CONSTRUCT = "IteratorIterator::__construct()";

    private static final String TRAVERSABLE = "Traversable";

    private static final String ITERATOR = "Iterator";

    private static final String ITERATOR_AGGREGATE = "IteratorAggregate";

    private RuntimeServices runtimeServices;

    public IteratorIteratorProxy(RuntimeServices runtimeServices) {
	this.runtimeServices = runtimeServices;
    }

    /*
     * The 'arg_types' parameter is a string containing valid control
     * characters. z is a value with any type in php
     */
    @XAPIMethod(name = "__construct")
    @XAPIArguments(ArgumentNames = { "iterator" }, HintClassNames = { "Traversable" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
    public void construct(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	InvocationService invocation = runtimeServices.getInvocationService();
	// One mandatory object, then an optional value of any type; a null result means parsing
	// failed.
	Object[] args = invocation.parseArguments(runtimeContext, 1, "o|z", false);

	if (args == null) {
	    iterator_exception(new Object[] {
		    ITERATOR_ITERATOR_CONSTRUCT + " expects at least 1 parameter, 0 given", 0 }, invocation,
		    runtimeServices, "InvalidArgumentException");
	} else {
	    // Only the minimum is enforced by parseArguments here, so the maximum of two is checked
	    // separately.
	    int argumentCount = runtimeContext.countArguments();
	    if (argumentCount > 2) {
		iterator_exception(new Object[] { ITERATOR_ITERATOR_CONSTRUCT
			+ " expects at most 2 parameters, " + argumentCount + " given", 0 }, invocation,
			runtimeServices, "InvalidArgumentException");
	    }
	}
	boolean isTraversable = false;
	boolean isIterator = false;
	boolean isIteratorAggregate = false;
	// Each flag is tested on its own, so an object can set more than one; the backing object's
	// construct decides which one wins.
	com.ibm.phpj.reflection.XAPIClass traversableClass = runtimeServices.getObjectClassService().getXAPIClass(
		TRAVERSABLE);
	com.ibm.phpj.reflection.XAPIClass iteratorClass = runtimeServices.getObjectClassService().getXAPIClass(
		ITERATOR);
	com.ibm.phpj.reflection.XAPIClass iteratorAggregateClass = runtimeServices.getObjectClassService()
		.getXAPIClass(ITERATOR_AGGREGATE);
	if (((XAPIObject) args[0]).isInstanceOf(traversableClass)) {
	    isTraversable = true;
	}
	if (((XAPIObject) args[0]).isInstanceOf(iteratorClass)) {
	    isIterator = true;
	}
	if (((XAPIObject) args[0]).isInstanceOf(iteratorAggregateClass)) {
	    isIteratorAggregate = true;
	}
	// A non-Traversable object raises a recoverable error naming the method and the object's
	// class, rather than an exception.
	if (!isTraversable) {
	    ErrorService errorService = runtimeServices.getErrorService();
	    errorService.raiseError(XAPIErrorType.RecoverableError, null, "spl.NotTraversable",
		    new Object[] { ITERATOR_ITERATOR_CONSTRUCT, ((XAPIObject) args[0]).getXAPIClass().getName() });
	}
	// A second string argument names a class to downcast to. Only that class's directly
	// implemented interfaces are checked for one named Traversable.
	if ((args.length == 2) && (args[1] instanceof XAPIString)) {
	    boolean isBaseTraversable = false;
	    com.ibm.phpj.reflection.XAPIClass baseClass = runtimeServices.getObjectClassService().getXAPIClass(
		    ((XAPIString) args[1]).getString());

	    com.ibm.phpj.reflection.XAPIClass[] baseInterfaces = baseClass.getImplementedInterfaces();
	    for (int i = 0; i < baseInterfaces.length; i++) {
		if (baseInterfaces[i].getName().equals(TRAVERSABLE)) {
		    isBaseTraversable = true;
		}
	    }
	    if (!isBaseTraversable) {
		iterator_exception(
			new Object[] { "Class to downcast to not found or not base class or does not implement Traversable", 0 },
			invocation, runtimeServices, "InvalidArgumentException");

	    }
	    // With a downcast class, aggregates are no longer unwrapped through getIterator, so an
	    // argument that is not an Iterator takes the plain Traversable path.
	    isIteratorAggregate = false;
	}
	((IteratorIteratorObject) instanceObject.getNativeObject()).construct(args[0], isTraversable, isIterator,
		isIteratorAggregate);

    }

    /**
     * Rewinds the inner iterator and fetches at once, so current and key are ready before the
     * first valid call.
     */
    @XAPIMethod(name = "rewind")
    public void rewind(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	((IteratorIteratorObject) instanceObject.getNativeObject()).rewind();
	((IteratorIteratorObject) instanceObject.getNativeObject()).fetch(true);
    }

    @XAPIMethod(name = "valid")
    public void valid(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	// Validity comes from the cached current value, which fetch sets to null once the inner
	// iterator is exhausted.
	boolean returnValue = (((IteratorIteratorObject) instanceObject.getNativeObject()).getCurrent() != null);
	runtimeContext.setReturnValue(returnValue);
    }

    @XAPIMethod(name = "key")
    public void key(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	Object returnValue = ((IteratorIteratorObject) instanceObject.getNativeObject()).getKey();
	runtimeContext.setReturnValue(returnValue);
    }

    @XAPIMethod(name = "current")
    public void current(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	Object returnValue = ((IteratorIteratorObject) instanceObject.getNativeObject()).getCurrent();
	runtimeContext.setReturnValue(returnValue);
    }

    /**
     * Advances the inner iterator, then refreshes the cached current and key, or clears current
     * when the inner iterator is exhausted.
     */
    @XAPIMethod(name = "next")
    public void next(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	((IteratorIteratorObject) instanceObject.getNativeObject()).next();
	((IteratorIteratorObject) instanceObject.getNativeObject()).fetch(true);
    }

    @XAPIMethod(name = "getInnerIterator")
    public void getInnerIterator(RuntimeContext runtimeContext, XAPIObject instanceObject) {
	XAPIObject returnValue = ((IteratorIteratorObject) instanceObject.getNativeObject()).getInnerIterator();
	runtimeContext.setReturnValue(returnValue);
    }

    /* Cloning iterator is not allowed {@inheritDoc} */
    @Override
    public XAPIObject onCloneObject(XAPIObject objectInstance) {
	String className = objectInstance.getXAPIClass().getName();
	runtimeServices.raiseError(XAPIErrorType.Error, null, "Object.Uncloneable", new Object[] { className });
	return null;
    }

    /* Cannot instantiate class {@inheritDoc} */
    @Override
    public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext context) {
	runtimeServices.raiseError(XAPIErrorType.Error, null, "task.cannotInstantiate", new Object[] {});
    }

    /* Not expected to be called for this class {@inheritDoc} */
    @Override
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
	assert false : "Iterator's onInvokeMethod gets called for " + methodName;
    }

    /**
     * Forwards any undefined method to the inner iterator. A declared method of that name on the
     * inner class is tried first; otherwise the inner class callbacks' own undefined-method
     * handler runs, and its return value is read back from a fresh runtime context. The result, or
     * null, becomes this call's return value.
     */
    @Override
    public void onInvokeUndefinedMethod(XAPIObject instanceObject, String methodName, RuntimeContext context) {

	ObjectClassService objectClassService = runtimeServices.getObjectClassService();
	// Copies every argument out of the caller's context so they can be replayed on the inner
	// object.
	Object[] arguments = new Object[context.countArguments()];

	for (int i = 0; i < context.countArguments(); ++i) {
	    arguments[i] = context.getArgument(i);
	}

	XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[] { XAPIPassSemantics.ByValue,
		XAPIPassSemantics.ByValue, };

	// Ask the inner iterator to invoke the named method, passing ByValue
	// semantics
	XAPIObject innerIterator = getNativeObject(instanceObject).getInnerIterator();
	// No inner iterator means the object was never constructed, so the error names this class
	// rather than an inner one.
	if (innerIterator == null) {
	    runtimeServices.raiseError(XAPIErrorType.Error, null, "Class.UndefinedMethod", new Object[] {
		    iteratorClassName, methodName });
	}
	com.ibm.phpj.reflection.XAPIClass iteratorClass = innerIterator.getXAPIClass();
	com.ibm.phpj.reflection.XAPIMethod currentMethod = null;
	com.ibm.phpj.reflection.XAPIMethod[] methods = iteratorClass.getMethodsByName(methodName);
	Object rv = null;

	// Only the first method with the matching name is invoked.
	if (methods.length > 0) {

	    currentMethod = methods[0];

	    rv = objectClassService.invokeMethod(currentMethod, innerIterator, passSemantics, arguments);

	} else {
	    // fall back to the inner class callbacks
	    XAPIObjectCallbacks callback = (XAPIObjectCallbacks) innerIterator.getXAPIClass().getClassCallbacks();
	    if (callback == null) {
		String className = iteratorClass.getName();
		runtimeServices.raiseError(XAPIErrorType.Error, null, "Class.UndefinedMethod", new Object[] {
			className, methodName });
	    } else {
		RuntimeContext runtimeContext = objectClassService.createRuntimeContext(arguments, passSemantics);
		callback.onInvokeUndefinedMethod(innerIterator, methodName, runtimeContext);
		rv = runtimeContext.getReturnValue();
	    }
	}
	context.setReturnValue(rv);

    }

    /*
     * DirectObjectCallback method implementations onIterator is only call if
     * providesIterator returns true {@inheritDoc}
     */
    @Override
    public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
	// Gives native iteration a default iterator over this object; providesIterator below enables
	// this for every class.
	return new XAPIDefaultIterator(objectInstance, runtimeServices);
    }

    /* {@inheritDoc} */
    @Override
    public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
	return true;
    }

    /* {@inheritDoc} */
    @Override
    public void onObjectCreated(XAPIObject instantiatedObject) {
	// Runs on creation, before __construct. Every method here casts getNativeObject to
	// IteratorIteratorObject and depends on this attachment.
	IteratorIteratorObject backingObject = new IteratorIteratorObject(runtimeServices);
	instantiatedObject.setNativeObject(backingObject);
    }

    // Creates and throws an exception of the given type.
    public void iterator_exception(Object[] errorMessage, InvocationService invocationServices,
	    RuntimeServices runtimeServices, String exceptionType) {

	// Looks up the exception class by name and creates it with errorMessage as message and code;
	// invocationServices is not used.
	com.ibm.phpj.reflection.XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(
		exceptionType);
	XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass,
		errorMessage);
	runtimeServices.getObjectClassService().throwException(exceptionInstance);

    }

    private IteratorIteratorObject getNativeObject(XAPIObject instanceObject) {
	return (IteratorIteratorObject) instanceObject.getNativeObject();
    }

}
