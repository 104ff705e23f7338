package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * XAPI Proxy Object for DOM Text - inherits CharacterData.
 * 
 */
@XAPIClass(name="DOMText", extendsClass="DOMCharacterData")
public class DomTextProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2  // Base on XAPIObjectCallbacks2BaseImpl
{
	private Logger logger;
	private static final String CLASS_NAME = DomTextProxy.class.getCanonicalName();

    public static final String PHP_CLASSNAME = "DOMText";

    public static final String WHOLE_TEXT_FIELD_NAME = "wholeText";

    private final RuntimeServices runtimeServices;
    private final ObjectClassService objectClassService;
    /**
     * Everything not specific to DOMText is delegated here. When it is null, other reads give
     * null, and writes and methods are dropped.
     */
    private final DomCharacterDataProxy characterDataProxy;  // the base class
    private DomEncoder domEncoder;
    
    public String wholeText;
	    
    /**
     * Constructor
     * @param runtimeServices XAPI runtime services
     * @param characterDataProxy {@link DomCharacterDataProxy} for this DOM class.  Used to delegate to common behavior
     * for DOM CharacterData.
     * @param domEncoder provides encoding capabilities
     */
	DomTextProxy(RuntimeServices runtimeServices, DomCharacterDataProxy characterDataProxy, DomEncoder domEncoder)
	
	{
		this.runtimeServices = runtimeServices;
		this.objectClassService = runtimeServices.getObjectClassService();
		this.characterDataProxy = characterDataProxy;
		this.domEncoder = domEncoder;
        this.logger = runtimeServices.getLoggingService().getLogger();
	}

    /**
     * Constructor
     * @param context method runtime context
     */
    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
    {
        // A single optional string, the node data.
        String ARG_SPEC = "|s";
        int VALUE_ARG = 0;
        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        try 
        {
        	// As in the other constructors, the node lives in a throwaway document inside a
        	// DomTemporaryObject until a real document adopts it.
        	Document dummyDoc = DomUtils.createDummyDocument();
        	// value stays empty when the argument is omitted.
        	String value = "";
            if (context.countArguments() > 0) // optional "data" argument for node
            {
            	value = DomUtils.getStringArg(context.getArgument(VALUE_ARG)); // the node contents
            }
        	Text text = dummyDoc.createTextNode(value);
        	DomTemporaryObject tempText = new DomTemporaryObject(Text.class, phpObject, text);
            phpObject.setNativeObject(tempText);
        }
        catch(Exception e) 
        {
        	if (logger.isLoggable(SAPILevel.DEBUG))
        	{
        		java.lang.Object[] inserts = {e.getMessage(), CLASS_NAME, "onInvokeConstructor"};
        		logger.log(SAPILevel.DEBUG, "4500", inserts);	  
        	}

            // Construction failures are rethrown to PHP as DOM exceptions.
            DomException.throwException(runtimeServices, e);
        }
        return;
    }
   
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable)
    {
        // The cast is outside the try block, so a wrong native type escapes as ClassCastException.
        // A null node fails inside the try and reads as null.
        Text text = (Text) DomUtils.getNativeObject(objectInstance);

        try
        {
            if (WHOLE_TEXT_FIELD_NAME.equals(fieldName))
            {	
            		// wholeText is passed through domEncoder with the owner document's encoding
            		// when one is found. Otherwise the Java string is returned unchanged.
            		Document document = text.getOwnerDocument();
            		String encoding = domEncoder.getDocumentEncoding(document);

              		if (encoding != null)
              		{
              			return domEncoder.encode(encoding, text.getWholeText());
              		}
              		else
            		return text.getWholeText();
            	
            }
            
            // All other property names are read through the character data proxy.
            if (characterDataProxy == null)
                return null;
            else
                return this.characterDataProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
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
    
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
    {
        Object setFieldValue = fieldValue.get();
        VariableService variableService = runtimeServices.getVariableService();
        setFieldValue = variableService.unwrapValue(setFieldValue, true);
        
        try
        {
            // Every write, including one to wholeText, is handled by the character data proxy.
            // Without that proxy the write is dropped.
            if (characterDataProxy != null)
            {
            	characterDataProxy.onSetField(objectInstance, fieldName, fieldValue);
            }
        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = { e.getMessage(), CLASS_NAME, "onSetField" };
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }
    }
    
	/**
	 * cloneObject method. Called when a Clone applies to this class type.
	 *
	 * @param objectInstance
	 */
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// Clone the RuntimeDOMText object.
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		
	    // Clone the native node as well.
		clonedObject.setNativeObject(((Text)DomUtils.getNativeObject(objectInstance)).cloneNode(true));
		// The native node is deep-cloned (cloneNode(true)), so the copy shares no tree with the
		// original and has no parent.
		return clonedObject;
	}


    /**
     * Execute a specific method
     * @param objectInstance object instance
     * @param methodName method name
     * @param runtimeContext runtime context
     */
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
    {	
    	// Only three methods are handled here. Any other name falls through to the character data
    	// proxy.
    	if(methodName.equals("__construct"))
    	{
    		onInvokeConstructor(objectInstance, runtimeContext);
    	}
    	else
    	{
            Text text = (Text) DomUtils.getNativeObject(objectInstance);
            if(methodName.equals("isElementContentWhitespace"))
            {
            	isElementContentWhitespace(runtimeContext, text);
            }
            else if(methodName.equals("isWhitespaceInElementContent"))
            {
            	isWhitespaceInElementContent(runtimeContext, text);
            }
            else if(methodName.equals("splitText"))
            {
                splitText(runtimeContext, text);
            }
    		else if(characterDataProxy != null) // if our specific method wasn't found
            {
    			// Fall through to the base class (like a super. method call)
    			characterDataProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
            }
    	} 	
    }
    
    /**
     * isWhitespaceInElementContent Method
     * 
     * @param context
     * @param text
     */
    @XAPIMethod(name = "isWhitespaceInElementContent")
    @XAPIArguments(PassSemantics = {})
    public void isWhitespaceInElementContent(RuntimeContext context, Text text)
    {
    	// This is an alias: it applies the same argument check and sets the same return value.
    	isElementContentWhitespace(context, text); // forward the call
    }
    
    /**
     * isElementContentWhitespace Method
     * 
     * @param context
     * @param text
     */
    @XAPIMethod(name = "isElementContentWhitespace")
    @XAPIArguments(PassSemantics = {})
    public void isElementContentWhitespace(RuntimeContext context, Text text)
    {
        String ARG_SPEC = "";
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;		 
        }
        
        try 
		{
	        // The DOM flag is true only when the parser marked the node as element content
	        // whitespace. Otherwise every character must be whitespace. Examples: "  " gives
	        // true, " a" gives false, "" gives false.
	        boolean isWhitespace = text.isElementContentWhitespace();
	        if (!isWhitespace) 
	        {
	        	isWhitespace = text.getTextContent().matches("\\s+");
	        }
	        
	        context.setReturnValue(isWhitespace);
		}
		catch (DOMException e)
		{
			// After raising the PHP DOM exception, false is still set as the return value.
			DomException.throwDOMException(runtimeServices, e);
	        context.setReturnValue(false);
		}
		
		return;
    }

    /**
     * splitText Method
     * 
     * @param context
     * @param text
     */
    @XAPIMethod(name="splitText")
    @XAPIArguments(ArgumentNames = {"offset"}, MandatoryArguments = 1, MaximumArguments = 1,
            StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void splitText(RuntimeContext context, Text text)
    {
        String ARG_SPEC = "l";
        int OFFSET_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;		 
        }
        
        // The offset is read after the "l" check passes.
        int offset = context.getIntegerArgument(OFFSET_ARG);
        XAPIValue result = context.createValue();

        try 
		{
            // With text "hello" and offset 2, this node keeps "he" and the new node holds "llo".
            // The new node is inserted as the next sibling when there is a parent. An offset below
            // 0 or past the length throws DOMException.
            Text newText = text.splitText(offset);
            // Create PHP Object to return.
            XAPIObject newTextObj = DomUtils.createDomObject(objectClassService, newText, PHP_CLASSNAME);
            result.setObject(newTextObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			// On failure, the PHP DOM exception is raised and the method returns false.
			result.setBoolean(false);
		}
		finally
		{
	        // Runs on every path, so the result value is set even when a non-DOM exception
	        // propagates.
	        context.setReturnValue(result);
		}
    }
  
    /**
     * return isset() value
     * 
     * @param objectInstance object instance
     * @param fieldName field name
     * @return true/false
     */
    public boolean onIsFieldSet(XAPIObject objectInstance,	String fieldName) {
		
        // With no native node, isset is false without reading the field.
        if (DomUtils.getNativeObject(objectInstance) == null)
        {
            return false;		  
		}
    	
    	// Otherwise a field counts as set when its read value is non-null.
    	if (onGetField(objectInstance, fieldName) != null) {
    		return true;
    	}
    	
		return false;
	 }
}
