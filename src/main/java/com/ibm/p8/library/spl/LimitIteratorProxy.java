/*
 * Exposes the PHP LimitIterator class on top of the IteratorIterator proxy. It attaches a
 * LimitIteratorObject to each instance, so the inherited key, current and getInnerIterator casts
 * still work. The overridden rewind, next and valid keep the position counter in step with the
 * inner iterator and confine iteration to the offset and count window.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

@XAPIClass(name = "LimitIterator", extendsClass = "IteratorIterator")
public class LimitIteratorProxy extends IteratorIteratorProxy {

    /**
     * Kept separately because the superclass field is private.
     */
    private RuntimeServices runtimeServices;

    public LimitIteratorProxy(RuntimeServices runtimeServices) {
	super(runtimeServices);
	this.runtimeServices = runtimeServices;
    }

    @XAPIMethod(name = "__construct")
    @XAPIArguments(ArgumentNames = { "iterator", "offset", "count" }, HintClassNames = { "Iterator", "", "" }, MandatoryArguments = 1, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE)
    @Override
    public void construct(RuntimeContext context, XAPIObject instanceObject) {
	// Parsing errors are raised as InvalidArgumentException while arguments are parsed; error
	// handling then returns to normal.
	runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
	Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(),
		"o|ll", false);
	runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
	if (args != null) {
	    // A missing offset or count is passed as null, so the backing object applies its defaults
	    // of 0 and -1.
	    if (args.length == 1) {
		((LimitIteratorObject) instanceObject.getNativeObject()).construct((XAPIObject) args[0], null, null);
	    } else if (args.length == 2) {
		((LimitIteratorObject) instanceObject.getNativeObject()).construct((XAPIObject) args[0],
			(Integer) args[1], null);
	    } else {
		((LimitIteratorObject) instanceObject.getNativeObject()).construct((XAPIObject) args[0],
			(Integer) args[1], (Integer) args[2]);
	    }
	}
    }

    /**
     * Rewinds, resets pos to 0 and then seeks to the offset. The seek skips the leading elements
     * and fetches the first one in the window.
     */
    @XAPIMethod(name = "rewind")
    @Override
    public void rewind(RuntimeContext context, XAPIObject instanceObject) {
	((LimitIteratorObject) instanceObject.getNativeObject()).rewind();
	((LimitIteratorObject) instanceObject.getNativeObject()).setPos(0);
	((LimitIteratorObject) instanceObject.getNativeObject()).seek(((LimitIteratorObject) instanceObject.getNativeObject()).getOffset());
    }

    @XAPIMethod(name = "next")
    @Override
    public void next(RuntimeContext context, XAPIObject instanceObject) {
	((LimitIteratorObject) instanceObject.getNativeObject()).next();
	((LimitIteratorObject) instanceObject.getNativeObject()).incrementPos();
	// Fetches only while inside the window; past it, current keeps its old value, so valid must
	// also test the window. Example: with offset 0 and count 2, after the second next pos is 2 and
	// nothing is fetched.
	if ((((LimitIteratorObject) instanceObject.getNativeObject()).getCount() == -1)
		|| ((LimitIteratorObject) instanceObject.getNativeObject()).getPos() < (((LimitIteratorObject) instanceObject.getNativeObject()).getOffset() + ((LimitIteratorObject) instanceObject.getNativeObject()).getCount())) {
	    ((LimitIteratorObject) instanceObject.getNativeObject()).fetch(true);
	}
    }

    @XAPIMethod(name = "valid")
    @Override
    public void valid(RuntimeContext context, XAPIObject instanceObject) {
	// Both the window test and a non-null current are needed, since current alone stays set after
	// the window ends.
	boolean returnValue = (((LimitIteratorObject) instanceObject.getNativeObject()).getCount() == -1 || ((LimitIteratorObject) instanceObject.getNativeObject()).getPos() < (((LimitIteratorObject) instanceObject.getNativeObject()).getOffset() + ((LimitIteratorObject) instanceObject.getNativeObject()).getCount()))
		&& ((LimitIteratorObject) instanceObject.getNativeObject()).getCurrent() != null;
	context.setReturnValue(returnValue);
    }

    @XAPIMethod(name = "seek")
    @XAPIArguments(ArgumentNames = { "position" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
    public void seek(RuntimeContext context, XAPIObject instanceObject) {
	Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "l",
		false);
	if (args != null) {
	    ((LimitIteratorObject) instanceObject.getNativeObject()).seek((Integer) args[0]);
	}
    }

    @XAPIMethod(name = "getPosition")
    public void getPosition(RuntimeContext context, XAPIObject instanceObject) {
	// Returns pos, which counts inner positions from 0, including the skipped offset elements.
	Object returnValue = ((LimitIteratorObject) instanceObject.getNativeObject()).getPos();
	context.setReturnValue(returnValue);
    }

    @Override
    public void onObjectCreated(XAPIObject instantiatedObject) {
	// Overrides the parent so the native object is a LimitIteratorObject, which every cast in this
	// class requires.
	LimitIteratorObject backingObject = new LimitIteratorObject(runtimeServices);
	instantiatedObject.setNativeObject(backingObject);
    }

}
