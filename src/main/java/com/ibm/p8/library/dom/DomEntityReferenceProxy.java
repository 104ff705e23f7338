/*
 * Backs the PHP DOMEntityReference class. Its constructor builds a native EntityReference from a
 * single string argument. Property reads and writes go entirely to the wrapped DomNodeProxy, and
 * their failures are only logged. Method calls other than __construct are forwarded only when the
 * object's native value is an EntityReference; otherwise the invalid-state warning is raised.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.EntityReference;

@XAPIClass(name = DomEntityReferenceProxy.PHP_CLASSNAME, extendsClass = "DOMNode")
public class DomEntityReferenceProxy extends DomAbstractNodeProxy implements
		XAPIObjectCallbacks2 {

	private Logger logger;
	private static final String CLASS_NAME = DomEntityReferenceProxy.class
			.getCanonicalName();

	public static final String PHP_CLASSNAME = "DOMEntityReference";

	DomEntityReferenceProxy(RuntimeServices runtimeServices,
			DomNodeProxy nodeProxy) {
		super(runtimeServices, nodeProxy);

	    logger =  runtimeServices.getLoggingService().getLogger();
	}

	public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
	{
		   	// The spec "s" asks for exactly one string argument, read at position 0; if validation
		   	// fails, the method returns without setting a native object.
		   	String ARG_SPEC = "s";
		   	int NAME_ARG = 0;

		   	// Validate arguments
	        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) {
	              return;
	        }
	        String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));

	        try {
	        	// createEntityReference needs a Document as its factory, so a dummy document is
	        	// used; the new reference is wrapped, with its class and the PHP object, in a
	        	// DomTemporaryObject that becomes the native object.
	        	Document dummyDoc = DomUtils.createDummyDocument();
	        	EntityReference entityRef = dummyDoc.createEntityReference(name);
	        	DomTemporaryObject tempEntityRef = new DomTemporaryObject(EntityReference.class, phpObject, entityRef);
	        	phpObject.setNativeObject(tempEntityRef);
	        }
	        catch (Exception e) {
		        // The failure is logged at debug level and then thrown to PHP; for example, an
		        // illegal name gives DOM code 5 and so the INVALID_CHARACTER_ERR message.
		        if (logger.isLoggable(SAPILevel.DEBUG)){
		            Object[] inserts = new Object[] {e.getMessage(), CLASS_NAME, "onInvokeConstructor"};
		            logger.log(SAPILevel.DEBUG, "4500", inserts );
		        }
	        	DomException.throwException(runtimeServices, e);
	        }
	}

	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) 
	{
		try
		{
			// This class adds no properties of its own; without a node proxy every read yields
			// null, and exceptions are logged and also give null.
			if (nodeProxy == null)
			{
				return null;
			}
			else 
			{
				return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
			}
		}
		catch (Exception e)
		{
	        if (logger.isLoggable(SAPILevel.DEBUG)){
	            Object[] inserts = new Object[] {e.getMessage(), CLASS_NAME, "onGetField"};
	            logger.log(SAPILevel.DEBUG, "4500", inserts );
	        }    	 
		}
		return null;
	}

	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName,
			XAPIValue fieldValue) {
		try
		{
			Object setFieldValue = fieldValue.get();
			VariableService variableService = runtimeServices.getVariableService();
			setFieldValue = variableService.unwrapValue(setFieldValue, true);
			// The original, still-wrapped fieldValue is what gets forwarded; without a node proxy
			// the write is dropped.
			if (nodeProxy != null)
			{
				nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
			}
		}
		catch (Exception e)
		{
	        if (logger.isLoggable(SAPILevel.DEBUG)){
	            Object[] inserts = new Object[] {e.getMessage(), CLASS_NAME, "onSetField"};
	            logger.log(SAPILevel.DEBUG, "4500", inserts );
	        } 			
		}
	}
	
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext){
		// A PHP constructor call arrives here as a method named __construct and is routed to build
		// the native node.
		if(methodName.equals("__construct")) {
			onInvokeConstructor(objectInstance, runtimeContext);
		}
		else {
			Object nativeObj = DomUtils.getNativeObject(objectInstance);
			// Any other method needs the native value to be an EntityReference; otherwise a
			// warning is raised and the method is not run.
			if (!(nativeObj instanceof EntityReference)) {
				DomException.throwInvalidStateError(runtimeServices);
			}
			else if (nodeProxy != null) {
				nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
			}
		}
	}
}
