/*
 * Backs the script-level AppendIterator class by forwarding each annotated method to the
 * AppendIteratorObject kept as the instance's native object. __construct stores a fresh
 * ArrayIterator as the outer list of appended iterators. append, rewind, next, valid and
 * getInnerIterator then move through that list and its current inner iterator. onObjectCreated
 * attaches the native object, so it must run before any annotated method.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass(name="AppendIterator", extendsClass="IteratorIterator")
public class AppendIteratorProxy extends IteratorIteratorProxy {

	private RuntimeServices      runtimeServices;
	private ObjectClassService   objectClassService;
	
	public AppendIteratorProxy(RuntimeServices services) {
		super(services);
		this.runtimeServices = services;
		this.objectClassService = services.getObjectClassService();
		iteratorClassName = "AppendIterator"; 
	}
	
	@Override
	@XAPIMethod(name="__construct")
	public void construct(RuntimeContext context, XAPIObject instanceObject) {	
		// The ArrayIterator holds every appended iterator; a second __construct call on the same
		// instance raises BadMethodCallException from the native construct.
		com.ibm.phpj.reflection.XAPIClass xclass =	objectClassService.getXAPIClass("ArrayIterator");
		getNativeObject(instanceObject).setAppendIterator(
				objectClassService.createObject(xclass));
		getNativeObject(instanceObject).construct(runtimeServices);
	}
	

	
	@XAPIMethod(name = "append")
	@XAPIArguments( ArgumentNames       = { "iterator" }
, HintClassNames      = { "Iterator" }
, MandatoryArguments  = 1
, MaximumArguments    = 1
, StrictChecking      = XAPIStrictChecking.Hints_Only
)
	public void append(RuntimeContext context, XAPIObject instanceObject) {	
		// A null result means the arguments did not parse as one object, so the method returns
		// without changing any state.
		Object[] args		=	runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o", true);
		if(args == null) { return; }
		
		getNativeObject(instanceObject).checkConstructed(runtimeServices);
		
		// The new iterator is added to the end of the outer list through a script-level append
		// call on the ArrayIterator.
		this.getNativeObject(instanceObject).call("append", this.getNativeObject(instanceObject).getAppendIterator(), 
				new Object[]{(XAPIObject) args[0]});
		// Only when there is no current inner iterator, or it is exhausted, does the new entry
		// become current; otherwise iteration carries on in the current one.
		if(getNativeObject(instanceObject).getIterator() == null || !this.getNativeObject(instanceObject).valid()) {
			// If the outer list is past its end, it is rewound so that nextIterator can select an
			// entry, and fetch then skips inner iterators that are empty.
			if(!((Boolean)this.getNativeObject(instanceObject).call("valid", this.getNativeObject(instanceObject).getAppendIterator(), null))) {
				this.getNativeObject(instanceObject).call("rewind", this.getNativeObject(instanceObject).getAppendIterator(), null);
			}
			getNativeObject(instanceObject).nextIterator();
			getNativeObject(instanceObject).fetch();
		}
	}
	
	@Override
	@XAPIMethod(name="rewind")
	public void rewind(RuntimeContext context, XAPIObject instanceObject) {	
		this.getNativeObject(instanceObject).call("rewind", this.getNativeObject(instanceObject).getAppendIterator(), null);
		// With an empty outer list nextIterator returns false and fetch is skipped, leaving no
		// inner iterator selected.
		if(getNativeObject(instanceObject).nextIterator()) {
		
			getNativeObject(instanceObject).fetch();
		}
	}

	@Override
	@XAPIMethod(name="valid")
	public void valid(RuntimeContext context, XAPIObject instanceObject) {		
		// The result is true whenever the outer list's current entry is non-null; the inner
		// iterator's own position is not consulted here.
		Object returnValue = (this.getNativeObject(instanceObject).call("current", this.getNativeObject(instanceObject).getAppendIterator(), null) != null);
		context.setReturnValue(returnValue);
	}
	
	@Override
	@XAPIMethod(name="next")
	public void next(RuntimeContext context, XAPIObject instanceObject) {
		getNativeObject(instanceObject).next();
	}
	
	@Override
	@XAPIMethod(name="getInnerIterator")
	public void getInnerIterator(RuntimeContext context, XAPIObject instanceObject) {		
		// The inner iterator is read from the outer list's current entry rather than from the
		// native object's stored iterator.
		Object returnValue = (XAPIObject) this.getNativeObject(instanceObject).call("current", this.getNativeObject(instanceObject).getAppendIterator(), null);
		context.setReturnValue(returnValue);
	}
	
	@XAPIMethod(name="getIteratorIndex")
	public void getIteratorIndex(RuntimeContext context, XAPIObject instanceObject) {
		getNativeObject(instanceObject).checkConstructed(runtimeServices);
		try {
			// The index is the outer list's current key; an Error from the call or the cast is
			// caught, and then no return value is set.
			Object returnValue = (Integer) this.getNativeObject(instanceObject).call("key", this.getNativeObject(instanceObject).getAppendIterator(), null);
			context.setReturnValue(returnValue);
		}catch (Error e) {
			//	nothing to return
		}
	}
	
	@XAPIMethod(name="getArrayIterator")
	public void getArrayIterator(RuntimeContext context, XAPIObject instanceObject) {
		getNativeObject(instanceObject).checkConstructed(runtimeServices);
		Object returnValue = getNativeObject(instanceObject).getAppendIterator();
		context.setReturnValue(returnValue);
	}
	
	@Override
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		// With assertions disabled this method does nothing.
		assert (false) : "AppendIterator onInvokeMethod gets called for " + methodName;
	}

	@Override
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
		// foreach loops over the instance through XAPIDefaultIterator.
		return new XAPIDefaultIterator(objectInstance, runtimeServices);
	}

	@Override
	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
		// Returns true for any runtime class.
		return true;
	}

	@Override
	public void onObjectCreated(XAPIObject instanceObject) {
		AppendIteratorObject nativeObject = new AppendIteratorObject(runtimeServices, instanceObject);
		instanceObject.setNativeObject(nativeObject);
	}

	private AppendIteratorObject getNativeObject(XAPIObject instanceObject) {
		// The cast relies on onObjectCreated having stored an AppendIteratorObject.
		return (AppendIteratorObject) instanceObject.getNativeObject();
	}
}
