/*
 * Registers a PHP class SimpleXMLIterator, which extends SimpleXMLElement and implements
 * RecursiveIterator and Countable, through XAPI annotations that map each Java method to the PHP
 * method of the given name. The runtime services passed to the constructor are kept and used in
 * onObjectCreated, which attaches a new SimpleXMLIteratorObject to each created instance as its
 * native object.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;

/**
 * PHPSimpleXMLIteratorProxy
 */
@XAPIClass(name = "SimpleXMLIterator", extendsClass = "SimpleXMLElement")
@XAPIImplements( { "RecursiveIterator", "Countable" })
public class SimpleXMLIteratorProxy 
{
    // Kept from construction so that onObjectCreated can pass it to every backing object it
    // builds.
    private RuntimeServices runtimeServices;
    
    /**
     * Constructor
     * @param inRuntimeServices
     */
    public SimpleXMLIteratorProxy(RuntimeServices inRuntimeServices)
    {
         runtimeServices = inRuntimeServices;
    }
    
    // Declares exactly one argument, hinted as Iterator, with strict checking set to NONE.
    @XAPIMethod(name="__construct")
    @XAPIArguments(ArgumentNames= {"iterator"}, HintClassNames= {"Iterator"}, MandatoryArguments=1, MaximumArguments=1, StrictChecking=XAPIStrictChecking.NONE)
    public void construct(RuntimeContext context, XAPIObject instanceObject)
    {
    }
    
    @XAPIMethod(name="rewind")
    public void rewind(RuntimeContext context, XAPIObject instanceObject) 
    {
    }
    
    @XAPIMethod(name="valid")
    public void valid(RuntimeContext runtimeContext, XAPIObject instanceObject) 
    {    
    }
    
    @XAPIMethod(name="key")
    public void key(RuntimeContext runtimeContext, XAPIObject instanceObject) 
    {    
    }
    
    @XAPIMethod(name="current")
    public void current(RuntimeContext runtimeContext, XAPIObject instanceObject) 
    {       
    }
    
    @XAPIMethod(name="next")
    public void next(RuntimeContext runtimeContext, XAPIObject instanceObject) 
    {
    }
    
    public void onObjectCreated(XAPIObject instanceObject)
    {
        // Each new instance gets its own backing object, while the runtime services are the one
        // value shared among them.
        SimpleXMLIteratorObject backingObject = new SimpleXMLIteratorObject(runtimeServices);
        // Stores the backing object as the instance's native object, which ties the two together.
        instanceObject.setNativeObject(backingObject);
    }
}
