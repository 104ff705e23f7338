/*
 * Implements the PHP DOMDocumentFragment class on top of an org.w3c.dom DocumentFragment created
 * from a throwaway document. The constructor attaches the fragment, wrapped in a
 * DomTemporaryObject, as the native object. Field reads and writes go straight to the node proxy,
 * with exceptions logged and swallowed. Method calls route "__construct" to the constructor and
 * "appendXML" to this class, and pass every other method to the node proxy once a native fragment
 * exists.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

@XAPIClass(name = "DOMDocumentFragment", extendsClass = "DOMNode")
public class DomDocumentFragmentProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2 {

	private Logger logger;
    private static final String CLASS_NAME = DomDocumentFragmentProxy.class.getCanonicalName();

    public static final String PHP_CLASSNAME = "DOMDocumentFragment";

	DomDocumentFragmentProxy(RuntimeServices runtimeServices,
            DomNodeProxy nodeProxy) {
		super(runtimeServices, nodeProxy);
        this.logger = runtimeServices.getLoggingService().getLogger();
	}

    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
    {
        // An empty spec means the constructor accepts no arguments.
        final String ARG_SPEC = "";

        if (! DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        try
        {
            Document dummyDoc = DomUtils.createDummyDocument();
            // The fragment belongs to the throwaway document created just above.
            DocumentFragment docFragment = dummyDoc.createDocumentFragment();
            DomTemporaryObject tempDocFragment = new DomTemporaryObject(DocumentFragment.class, phpObject, docFragment);
            phpObject.setNativeObject(tempDocFragment);
        }
        catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts = new Object[3];
                inserts[0] = e.getMessage();
                inserts[1] = CLASS_NAME;
                inserts[2] = "onInvokeConstructor";
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
            // Construction failures are logged and then re-raised to PHP.
            DomException.throwException(runtimeServices, e);
        }
    }

	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) {

    	// A missing node proxy or any exception gives null, so the field reads as absent.
    	try {
    		if (nodeProxy == null) {
                return null;
    		} else {
    			return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
    		}
    	} catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts = new Object[3];
                inserts[0] = e.getMessage();
                inserts[1] = CLASS_NAME;
                inserts[2] = "onGetField";
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }
		return null;
	}

	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName,
			XAPIValue fieldValue) {

    	// Writes are dropped silently when there is no node proxy, and failures are only logged.
    	try {
    		if (nodeProxy != null) {
    			nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
    		}
    	} catch (Exception e)
        {
            if (logger.isLoggable(SAPILevel.DEBUG))
            {
                final Object[] inserts = new Object[3];
                inserts[0] = e.getMessage();
                inserts[1] = CLASS_NAME;
                inserts[2] = "onSetField";
                logger.log(SAPILevel.DEBUG, "4500", inserts);
            }
        }
	}

	public void onInvokeMethod(XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {

        if (methodName.equals("__construct"))
        {
            onInvokeConstructor(objectInstance, runtimeContext);
            return;
        }

		// Read only after "__construct" has been handled, because before construction the object
		// has no fragment.
		DocumentFragment docFragment = (DocumentFragment) DomUtils.getNativeObject(objectInstance);

        // A missing fragment blocks every method, including those nodeProxy would handle.
        if (docFragment == null)
        {
            DomException.throwInvalidStateError(runtimeServices);
        }
        else if (methodName.equals("appendXML"))
        {
        	appendXML(runtimeContext, docFragment);
        }
        else if (nodeProxy != null)
        {
            nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
        }
	}

    @XAPIMethod(name = "appendXML")
    @XAPIArguments(ArgumentNames = {"data"},
    		MandatoryArguments = 1,
    		MaximumArguments = 1,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void appendXML(
    		RuntimeContext context,
    		DocumentFragment docFragment)
    {
    	// One mandatory string argument (spec "s").
    	final String ARG_SPEC = "s";
        final int DATA_ARG = 0;

        // If validation fails, the method returns without setting a return value.
        if (! DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
        XAPIValue result = context.createValue();
        try
        {
            // Not implemented: returns a placeholder string instead of appending
            result.setString("TODO: DocumentFragment.appendXML("+data+")");
        }
        catch (Exception e)
        {
            // Any exception is re-raised to PHP, and the result becomes false.
            DomException.throwException(runtimeServices, e);
            result.setBoolean(false);
        }

        // Whatever the result holds after the try block is set as the return value.
        context.setReturnValue(result);
    }
}
