/*
 * Implements the abstract RecursiveFilterIterator script class, whose filtering comes from
 * FilterIteratorProxy and the script subclass. The constructor stores a RecursiveIterator in the
 * FilterIteratorObject that onObjectCreated attaches. hasChildren and getChildren are forwarded by
 * name to that inner iterator. A foreach over an instance is served by an XAPIDefaultIterator
 * built over the script object.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

//This is an ABSTRACT Class !!

@XAPIClass(name = "RecursiveFilterIterator", extendsClass = "FilterIterator")
@XAPIImplements("RecursiveIterator")
@XAPIAbstract
public class RecursiveFilterIteratorProxy extends FilterIteratorProxy
{
  private RuntimeServices runtimeServices;

  public RecursiveFilterIteratorProxy(RuntimeServices inRuntimeServices)
  {
    super(inRuntimeServices);
    runtimeServices = inRuntimeServices;
    // Set so that inherited FilterIterator code reports this class name.
    iteratorClassName = "RecursiveFilterIterator";
  }

  @Override
  @XAPIMethod(name = "__construct")
  @XAPIArguments(ArgumentNames = "iterator",
                 HintClassNames = "RecursiveIterator",
                 MandatoryArguments = 1,
                 MaximumArguments = 1,
                 StrictChecking = XAPIStrictChecking.NONE)
  public void construct(RuntimeContext context, XAPIObject instanceObject)
  {
    // Only while the arguments are parsed are errors raised as InvalidArgumentException. The mode
    // is set back to Normal before the iterator is stored.
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "InvalidArgumentException");
    Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o", false);
    runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
    // When parsing yields null, the backing object keeps no iterator.
    if(args != null)
    {
      getNativeObject(instanceObject).setIterator((XAPIObject) args[0]);
    }
  }

  @XAPIMethod(name = "hasChildren")
  public void hasChildren(final RuntimeContext context, final XAPIObject instanceObject)
  {
    // The inner iterator's result is cast to Boolean, so its hasChildren must return a boolean or
    // null; any other type fails the cast.
    final Boolean hasChildren = (Boolean) getNativeObject(instanceObject).call("haschildren", getNativeObject(instanceObject).getIterator(), null);
    context.setReturnValue(hasChildren);
  }

  @XAPIMethod(name = "getChildren")
  public void getChildren(final RuntimeContext context, final XAPIObject instanceObject)
  {
    XAPIObject children = null;
    
    children = (XAPIObject) getNativeObject(instanceObject).call("getchildren", getNativeObject(instanceObject).getIterator(), null);
    
    // A null result from the inner getChildren leaves the return value unset instead of setting it
    // explicitly.
    if(children != null)
      context.setReturnValue(children);
  } 

  /**
   * this method should never be called
   */
  @Override
  public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
  {
    // The assertion only fires when assertions are enabled. Otherwise the call returns without
    // doing anything.
    assert false : "FilterIterator onInvokeMethod gets called for " + methodName;
  }

  /**
   * Called to access iterator behavior of PHP classes
   * @param objectInstance
   * @return
   */
  @Override
  public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
  {
    return new XAPIDefaultIterator(objectInstance, runtimeServices);
  }

  @Override
  public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass equivalentRuntimeClass)
  {
      // Returns true for any class passed, so iteration is always requested through
      // onIteratorRequested.
      return true;
  }

  @Override
  public void onObjectCreated(XAPIObject instanceObject)
  {
    // A plain FilterIteratorObject is attached here. getNativeObject below casts to that same
    // type, so the two must stay in step.
    FilterIteratorObject backingObject = new FilterIteratorObject(runtimeServices, instanceObject);
    instanceObject.setNativeObject(backingObject);
  }

  private FilterIteratorObject getNativeObject(XAPIObject instanceObject)
  {
    return (FilterIteratorObject) instanceObject.getNativeObject();
  }
}
