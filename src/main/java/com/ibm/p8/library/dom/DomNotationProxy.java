package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Notation;

/**
 * XAPI Proxy Object for DOM Notation.
 * 
 */
@XAPIClass(name="DOMNotation", extendsClass="DOMNode")
public class DomNotationProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2
{
	private Logger logger;
	/**
	 * The logger insert records this constant as the class name.
	 */
	private static final String CLASS_NAME = DomNotationProxy.class.getCanonicalName();

    public static final String PHP_CLASSNAME = "DOMNotation";

    // DOM Node property names
    private static final String PUBLIC_ID_FIELD_NAME = "publicId";
    private static final String SYSTEM_ID_FIELD_NAME = "systemId";

    // Manage DOMNode properties
    public String publicId;
    public String systemId;
    /**
     * Constructor
     */
    DomNotationProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy)
    {
    	super(runtimeServices, nodeProxy);
        // The logger comes from the runtime's logging service. Every catch block below writes to
        // it only at DEBUG level.
        this.logger = runtimeServices.getLoggingService().getLogger();
    }

    /**
     * Get a specific field
     * @param objectInstance object instance
     * @param fieldName field name
     * @param createPropertyIfNone not used
     * @return if the native notation is missing or an error occurs - return null.
     */
    @Override
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable)
    {
        // This read and cast sit outside the try block. A native object of another type raises
        // ClassCastException to the caller instead of returning null.
        Notation notation = (Notation) DomUtils.getNativeObject(objectInstance);
        try
        {
            // A missing native node raises the PHP InvalidState DOMException and returns null. The
            // read is never passed on to the DOMNode proxy.
            if (notation == null)
            {
                DomException.throwInvalidStateError(runtimeServices);  // create an InvalidState DOMException
                return null;
            }
            else if (PUBLIC_ID_FIELD_NAME.equals(fieldName))
            {
                return notation.getPublicId();
            }
            else if (SYSTEM_ID_FIELD_NAME.equals(fieldName))
            {
            	return notation.getSystemId();
            }

            // Any other property name goes to the DOMNode proxy. With no proxy, unknown names read
            // as null.
            if(this.nodeProxy == null)
                return null;
            else
                return this.nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
        }
        catch (Exception e)
        {
            // Exceptions are swallowed, so the caller only sees null. The message is logged only
            // when DEBUG is enabled.
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                Object[] inserts = {e.getMessage(), CLASS_NAME, "onGetField"};
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }

        return null;
    }

    /**
     * Set a specific field
     * @param objectInstance object instance
     * @param fieldName field name
     * @param fieldValue value
     */
    @Override
    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
    {
        try
        {
        	// publicId and systemId get no write handling here. Every write goes to the DOMNode
        	// proxy and is dropped without notice when there is none.
        	if(this.nodeProxy != null)
        	{
        		this.nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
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
	@Override
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// Clone the RuntimeDOMNotation object.
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		
	    // Clone the native node as well.
		clonedObject.setNativeObject(((Notation)objectInstance.getNativeObject()).cloneNode(true));
		// The copy holds a deep clone of the native node (cloneNode(true)). Changes through one
		// PHP object therefore do not reach the other's node, and the cloned node has no parent.
		return clonedObject;
	}

	/**
	 * DOMNode::onInvokeMethod
	 *   
	 *   DOMNode methods fall through the ones implemented here and call into the DOMNode base class
	 *   
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) 
	{
		// DOMNotation adds no methods of its own. Every call goes to the DOMNode proxy and is
		// ignored when there is none.
		if (this.nodeProxy != null) 
		{
			this.nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);		
		}
	    return;
	}
}
