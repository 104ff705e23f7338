/*
 * Exposes the NoRewindIterator script class by forwarding calls to a NoRewindIteratorObject that
 * onObjectCreated attaches to each script instance. The constructor stores the wrapped iterator.
 * valid and key go straight to that iterator, while current and next go through the backing
 * object's cache. rewind does nothing, so iteration resumes wherever the inner iterator stands.
 * Every handler casts the instance's native object, so it relies on onObjectCreated having
 * attached it first.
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

@XAPIClass(name = "NoRewindIterator", extendsClass="IteratorIterator")
public class NoRewindIteratorProxy extends IteratorIteratorProxy
{
  private RuntimeServices runtimeServices;

  /**
   * Constructor
   * 
   * @param inRuntimeServices
   */
  public NoRewindIteratorProxy(RuntimeServices inRuntimeServices)
  {
    super(inRuntimeServices);
    runtimeServices = inRuntimeServices;
    // Set so that inherited IteratorIterator code reports this class name.
    iteratorClassName = "NoRewindIterator";
  }

  @Override
  @XAPIMethod(name = "__construct")
  @XAPIArguments(ArgumentNames = "iterator",
                 HintClassNames = "Iterator",
                 MandatoryArguments = 1,
                 MaximumArguments = 1,
                 StrictChecking = XAPIStrictChecking.NONE)
  public void construct(RuntimeContext context, XAPIObject instanceObject)
  {
    // While the arguments are parsed, errors are raised as InvalidArgumentException. The mode goes
    // back to Normal right after, so later errors are handled normally.
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
    Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o", false);
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
    // A null parse result leaves the backing object without an iterator.
    if(args != null)
    {
      getNativeObject(instanceObject).setIterator((XAPIObject) args[0]);
    }
  }

  /**
   * Left empty so the inner iterator is never rewound, and a second loop continues from where the
   * first one stopped.
   */
  @Override
  @XAPIMethod(name = "rewind")
  public void rewind(RuntimeContext context, XAPIObject instanceObject)
  {
  }

  @Override
  @XAPIMethod(name = "valid")
  public void valid(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
     Object returnValue = getNativeObject(instanceObject).call("valid", getNativeObject(instanceObject).getIterator(), null);
    runtimeContext.setReturnValue(returnValue);
  }
  
  @Override
  @XAPIMethod(name = "key")
  public void key(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
    Object returnValue = getNativeObject(instanceObject).call("key", getNativeObject(instanceObject).getIterator(), null);
    runtimeContext.setReturnValue(returnValue);
  }
  
  /**
   * Uses the backing object's cache, so repeated current() calls between two next() calls query
   * the inner iterator only once.
   */
  @Override
  @XAPIMethod(name = "current")
  public void current(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
     Object returnValue = ((NoRewindIteratorObject) instanceObject.getNativeObject()).current();
    runtimeContext.setReturnValue(returnValue);
  }

  @Override
  @XAPIMethod(name = "next")
  public void next(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
    ((NoRewindIteratorObject) instanceObject.getNativeObject()).next();
  }
  
  @Override
  @XAPIMethod(name = "getInnerIterator")
  public void getInnerIterator(RuntimeContext runtimeContext, XAPIObject instanceObject)
  {
    XAPIObject returnValue = getNativeObject(instanceObject).getInnerIterator();
    runtimeContext.setReturnValue(returnValue);
  }
  
  /**
   * Attaches the backing object that each handler in this class retrieves with a cast.
   */
  @Override
  public void onObjectCreated(XAPIObject instanceObject) {
     NoRewindIteratorObject backingObject = new NoRewindIteratorObject(runtimeServices);
     instanceObject.setNativeObject(backingObject);
  }

  private NoRewindIteratorObject getNativeObject(XAPIObject instanceObject)
  {
    return (NoRewindIteratorObject) instanceObject.getNativeObject();
  }
}
