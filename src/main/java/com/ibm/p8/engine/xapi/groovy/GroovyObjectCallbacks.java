/*
 * Connects script-side operations on an XAPIObject to the Groovy object held as its native object.
 * Calls to defined methods, constructors and casts are forwarded to default proxy callbacks built
 * for the native class in the constructor. Undefined method calls, field reads and field writes go
 * straight to the GroovyObject's invokeMethod, getProperty and setProperty, and any exception they
 * raise is passed to JavaExceptionUtility.throwException. Subscript reads and writes become calls
 * of getAt and putAt through the default callbacks, each with a fresh RuntimeContext that carries
 * the index and, for writes, the value.
 */
package com.ibm.p8.engine.xapi.groovy;

import com.ibm.p8.engine.xapi.reflection.impl.JavaExceptionUtility;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import groovy.lang.GroovyObject;

import java.util.logging.Logger;

/**
 * GroovyObjectCallbacks defines the callbacks set for Groovy Objects.
 * 
 */
public class GroovyObjectCallbacks extends XAPIObjectCallbacks2BaseImpl
{
	/**
	 * Supplies the variable service used by onSetField and the invocation service used to build
	 * contexts for the subscript callbacks.
	 */
	private RuntimeServices runtimeServices = null;
    private Class<?> nativeClass = null;
    /**
     * Proxy callbacks for the native class, created once in the constructor; every operation this
     * class does not handle itself goes here.
     */
    private XAPIObjectCallbacks2 defaultCallbacks = null;

	/**
	 * Groovy maps a subscript read obj[i] to getAt(i) and a write obj[i] = v to putAt(i, v), so
	 * these names let a Groovy class serve array-style access.
	 */
	private static final String GET_AT_METHOD_NAME = "getAt";
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private static final String PUT_AT_METHOD_NAME = "putAt";
    /**
     * Logged in place of a null index, because toString cannot be called on null.
     */
    private static final String NULL_INDEX_NAME = "null";	
    
    /**
     * Create instance of GroovyObjectCallbacks
     * 
     * @param runtimeServices
     * @param nativeClass
     */
    public GroovyObjectCallbacks(RuntimeServices runtimeServices, Class<?> nativeClass)
    {
    	this.runtimeServices  = runtimeServices;
    	this.nativeClass = nativeClass;
    	ObjectClassService objectClassService = runtimeServices.getObjectClassService();		
		// Must be set here, before any callback runs, because most callbacks delegate to it.
		defaultCallbacks = objectClassService.createDefaultProxyObjectCallbacks(nativeClass);
    }
    
  
	/*
	 *  @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeMethod(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, com.ibm.phpj.xapi.RuntimeContext)
	 */
	@Override
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) 
    {
		// The match ignores case, so any spelling of __toString is mapped to the Java method.
		if( methodName.equalsIgnoreCase("__toString") )
		{
			// Removes every "__", so "__toString" becomes "toString" and "__TOSTRING" becomes
			// "TOSTRING"; the proxy then looks up that Java method.
			methodName = methodName.replace("__", new String());
		}
		
		defaultCallbacks.onInvokeMethod( objectInstance, methodName, runtimeContext);
    }
    
	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeUndefinedMethod(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, com.ibm.phpj.xapi.RuntimeContext)
	 */
	@Override
	public void onInvokeUndefinedMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) 
	{
		int argumentCount = runtimeContext.countArguments();
		Object[] arguments = new Object[argumentCount];

		// The native object must implement GroovyObject for this cast to succeed.
		GroovyObject groovyObject = (GroovyObject) objectInstance.getNativeObject();		
		Object returnValue = null;
		try
		{
			for ( int index = 0; index < argumentCount; index++ )
			{
				// Null arguments stay null; any other argument is converted by unwrapValue before
				// Groovy sees it.
				arguments[index] = runtimeContext.getArgument(index);
				
				if(arguments[index] != null )
				{
					arguments[index] = runtimeContext.unwrapValue(arguments[index], true);
				}			
			}
			// Checking the level first avoids building the inserts array when debug logging is
			// off.
			if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
			{
				Object[] inserts = { methodName, argumentCount };
				LOGGER.log(SAPILevel.DEBUG, "4188", inserts);
			}
			// Groovy dispatches by name at run time, so methods that the XAPI class does not
			// declare can still be reached.
			returnValue = groovyObject.invokeMethod(methodName, arguments);			
			if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
			{
				Object[] inserts = { methodName };
				LOGGER.log(SAPILevel.DEBUG, "4189", inserts);
			}
			// The Groovy result is stored as returned; the context handles it from here.
			runtimeContext.setReturnValue(returnValue);
		}
		catch ( Exception e )
		{
			// Failures from unwrapping, the Groovy call or storing the result all pass through
			// here.
			JavaExceptionUtility.throwException(e);
		}
	    	    	    	
		return ;		
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeConstructor(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.RuntimeContext)
	 */
	@Override
	public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) 
	{
		defaultCallbacks.onInvokeConstructor(objectInstance, runtimeContext);
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onInvokeUndefinedConstructor(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.RuntimeContext)
	 */
	@Override
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) 
	{
		defaultCallbacks.onInvokeUndefinedConstructor(objectInstance, runtimeContext);
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onGetField(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, boolean, boolean)
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable) 
	{
        GroovyObject groovyObject = (GroovyObject) objectInstance.getNativeObject();            
		Object returnValue = null;  
	    try
	    {
			if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
			{
				Object[] inserts = { fieldName };
				LOGGER.log(SAPILevel.DEBUG, "4186", inserts);
			}
			// The property value is returned without conversion.
			returnValue = groovyObject.getProperty(fieldName);  		    	
	    }
	    catch( Exception e )
	    {
	    	// If throwException ever returns, the read still fails with an XAPIException instead
	    	// of returning null.
	    	JavaExceptionUtility.throwException(e);
			if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
			{
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4196", inserts);
			}
	    	throw new XAPIException( XAPIExceptionCode.Error, "Unreachable code reading field!");
	    }
	    
	    return returnValue;
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onSetField(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, com.ibm.phpj.xapi.types.XAPIValue)
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) 
	{
    	// The value is unwrapped before the try block, so a failure there is not routed through
    	// JavaExceptionUtility.
    	VariableService variableService = runtimeServices.getVariableService();
    	Object setFieldValue = fieldValue.get();	    	
    	setFieldValue = variableService.unwrapValue(setFieldValue, true);
    	
        GroovyObject groovyObject = (GroovyObject) objectInstance.getNativeObject();            
	    try
	    {       		
			if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
			{
				Object[] inserts = { fieldName };
				LOGGER.log(SAPILevel.DEBUG, "4187", inserts);
			}
			
			// The unwrapped value is passed to Groovy, which resolves the property name at run
			// time.
			groovyObject.setProperty(fieldName, setFieldValue);	    	
	    }
	    catch( Exception e )
	    {
	    	JavaExceptionUtility.throwException(e);
	    }
	    
	    return;
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onReadDimension(com.ibm.phpj.xapi.types.XAPIObject, java.lang.Object, boolean)
	 */
	@Override
	public Object onReadDimension(XAPIObject objectInstance, Object index, boolean requireWritable) 
	{
		if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
		{
			String indexName = index!=null? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = { indexName };
			LOGGER.log(SAPILevel.DEBUG, "4191", inserts);
		}		
		InvocationService invocationService = runtimeServices.getInvocationService();	
		// The new context has one argument, the index.
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(new Object[] {index}, null);
		// For example, a read of index 3 becomes getAt(3) on the native object, dispatched like an
		// ordinary defined method.
		defaultCallbacks.onInvokeMethod(objectInstance, GET_AT_METHOD_NAME, runtimeContext);
		// The default callbacks stored getAt's result in this context, so it is read back from
		// there.
		return runtimeContext.getReturnValue();
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onWriteDimension(com.ibm.phpj.xapi.types.XAPIObject, java.lang.Object, com.ibm.phpj.xapi.types.XAPIValue)
	 */
	@Override
	public void onWriteDimension(XAPIObject objectInstance, Object index, XAPIValue fieldValue) 
	{
		InvocationService invocationService = runtimeServices.getInvocationService();		
		// The value is taken straight from the XAPIValue and, unlike onSetField, is not unwrapped
		// here.
		Object[] arguments = new Object[] {index, fieldValue.get()};
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
		
		if ( LOGGER.isLoggable(SAPILevel.DEBUG) )
		{
			String indexName = index!=null? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = { indexName };
			LOGGER.log(SAPILevel.DEBUG, "4192", inserts);
		}		
		
		// Runs putAt(index, value) on the native object; any result is discarded.
		defaultCallbacks.onInvokeMethod(objectInstance, PUT_AT_METHOD_NAME, runtimeContext);		
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl#onCast(com.ibm.phpj.xapi.types.XAPIObject, com.ibm.phpj.xapi.types.XAPIValueType)
	 */
	@Override
	public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) 
	{
		// Casts keep the default proxy behaviour.
		return defaultCallbacks.onCast(objectInstance, requiredType);		
	}
}
