/*
 * Bridges PHP DOMProcessingInstruction objects to JAXP ProcessingInstruction nodes. The
 * constructor builds the node inside a throwaway document and stores it, wrapped in a
 * DomTemporaryObject, as the PHP object's native object until it is adopted into a real document.
 * Field reads and writes handle target and data directly and pass every other name to the DOMNode
 * proxy in nodeProxy. onInvokeMethod sends __construct to onInvokeConstructor and every other
 * method to nodeProxy.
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
import org.w3c.dom.ProcessingInstruction;

/**
 * XAPI Proxy Object for DOM ProcessingInstruction
 * 
 */
@XAPIClass(name="DOMProcessingInstruction", extendsClass="DOMNode")
public class DomProcessingInstructionProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2
{
	/**
	 * Used only to write DEBUG entries, with message key 4500, when a callback catches an
	 * exception.
	 */
	private Logger logger;
	private static final String CLASS_NAME = DomProcessingInstructionProxy.class.getCanonicalName();

    public static final String PHP_CLASSNAME = "DOMProcessingInstruction";

    // ProcessingInstruction property names
    private static final String TARGET_FIELD_NAME = "target";
    private static final String DATA_FIELD_NAME = "data";
    
    // Manage DOMNode properties
    public String target;
    public String data;
	
    /**
     * Constructor
     */
    DomProcessingInstructionProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy)
    {
    	super(runtimeServices, nodeProxy);
        this.logger = runtimeServices.getLoggingService().getLogger();
    }

    /**
     * Constructor
     * @param context method runtime context
     */
    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
    {
        // Target is always read from argument 0, and data is read from argument 1 only when more
        // than one argument was passed.
        String ARG_SPEC = "s|s";
        int NAME_ARG = 0;
        int VALUE_ARG = 1;
        
        // If validation fails, the method returns without setting any native object on the PHP
        // object.
        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        String target = DomUtils.getStringArg(context.getArgument(NAME_ARG)); // get target "string"
        // Stays null when only the target is given, and null is then passed to
        // createProcessingInstruction as the data.
        String data = null;

        if (context.countArguments() > 1) // optional "data" Node string
        {
            data = DomUtils.getStringArg(context.getArgument(VALUE_ARG)); // get data
        }

        try 
        {
        	// The node is created in a dummy document. Wrapping it lets
        	// DomTemporaryObject.createNative adopt it into a real document later and repoint
        	// phpObject at the adopted node.
        	Document dummyDoc = DomUtils.createDummyDocument();
        	ProcessingInstruction instr = dummyDoc.createProcessingInstruction(target, data);
        	DomTemporaryObject tempInstr = new DomTemporaryObject(ProcessingInstruction.class, phpObject, instr);
            phpObject.setNativeObject(tempInstr);
        }
        catch(Exception e) 
        {
        	if (logger.isLoggable(SAPILevel.DEBUG))
        	{
        		java.lang.Object[] inserts = {e.getMessage(), CLASS_NAME, "onInvokeConstructor"};
        		logger.log(SAPILevel.DEBUG, "4500", inserts);	  
        	}

            // Construction failures are rethrown to PHP as DOM exceptions. Property reads, by
            // contrast, only log.
            DomException.throwException(runtimeServices, e);
        }
        return;
    }
    
    @Override
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable)
    {
    	Object nativeObj;
    	nativeObj = DomUtils.getNativeObject(objectInstance);
    	// If there is no native object, instruction is null and the getter call below throws
    	// inside the try. That is logged, and null is returned.
    	ProcessingInstruction instruction = (ProcessingInstruction) nativeObj;
        try
        {
        	if (TARGET_FIELD_NAME.equals(fieldName))
        	{
        		return instruction.getTarget();
        	}
        	else if (DATA_FIELD_NAME.equals(fieldName))
            {
        		return instruction.getData();
            }

        	// Names other than target and data are answered by the DOMNode proxy. Without one, the
        	// result is null.
        	if(this.nodeProxy == null)
        		return null;
        	else
        		return this.nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = {e.getMessage(), CLASS_NAME, "onGetField"};
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }
        return null;
    }
    
    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
    {
        Object setFieldValue = fieldValue.get();
        VariableService variableService = runtimeServices.getVariableService();
        // The value is unwrapped before the data write, so the stored string comes from the plain
        // value.
        setFieldValue = variableService.unwrapValue(setFieldValue, true);
        
        Object nativeObj = DomUtils.getNativeObject(objectInstance);
        ProcessingInstruction instruction = (ProcessingInstruction) nativeObj;

        try
        {
            // Only data is writable here. Writes to target go to the DOMNode proxy. A null value
            // is stored as an empty string.
            if (instruction == null)
            {
                DomException.throwInvalidStateError(runtimeServices);
            }
            else if (DATA_FIELD_NAME.equals(fieldName))
            {
                // Non-null values are converted with String.valueOf, so an integer 5 is stored as
                // "5".
                instruction.setData(setFieldValue == null ? "" : String.valueOf(setFieldValue));
            }
            else
            {
            	if(this.nodeProxy != null)
            	{
            		// The original fieldValue is passed on, not the unwrapped value.
            		this.nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
            	}
            }
        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = {e.getMessage(), CLASS_NAME, "onSetField"};
                logger.log(SAPILevel.DEBUG, "4500", inserts);  
            }
            // Failures during a write are logged and also rethrown to PHP as DOM exceptions.
            DomException.throwException(runtimeServices, e);
        } 
    }
    
	/**
	 * DomProcessingInstructionProxy::onInvokeMethod
	 *   DOMNode methods fall through the ones implemented here
	 *   and call into the DOMNode base class
	 *   
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
	    // PHP constructor calls arrive here as a method named __construct and are handled locally,
	    // not delegated.
	    if(methodName.equals("__construct"))
	    {
	        onInvokeConstructor(objectInstance, runtimeContext);
	        return;
	    }
	    else
	    {
	    	if(this.nodeProxy != null)
	    		this.nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
	    	return;
	    }
	}
}
