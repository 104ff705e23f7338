/*
 * Implements the PHP DOMComment class by building an org.w3c.dom Comment in a throwaway document
 * and delegating field access and data methods to a DomCharacterDataProxy. The constructor stores
 * the comment, wrapped in a DomTemporaryObject, as the PHP object's native object. Method calls
 * route "__construct" to onInvokeConstructor; any other method first requires that the native
 * object is a Comment and is then forwarded. Cloning gives the copy its own deep-cloned comment
 * node.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;

@XAPIClass(name = "DOMComment",
  extendsClass = "DOMCharacterData")
public class DomCommentProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2 {

    private static final String CLASS_NAME = DomCommentProxy.class.getCanonicalName();
    public static final String PHP_CLASSNAME = "DOMComment";

    private final RuntimeServices runtimeServices;
    private final DomCharacterDataProxy characterDataProxy;
    private Logger logger;

    /**
     * Construct an instance of this class.
     *
     * @param runtimeServices the runtime services instance
     */
    DomCommentProxy(RuntimeServices runtimeServices,
                     DomCharacterDataProxy characterDataProxy) {
        super();
        this.runtimeServices = runtimeServices;
        this.characterDataProxy = characterDataProxy;
        this.logger = runtimeServices.getLoggingService().getLogger();
    }

    /**
     * Spec "|s" makes the single string argument optional; if validation fails, no native object
     * is attached.
     */
    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
    {
        final String ARG_SPEC = "|s"; // data optional
        final int VALUE_ARG = 0;

        if (! DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices))
        {
            return;
        }

        try
        {
            Document dummyDoc = DomUtils.createDummyDocument();

            // Data stays null when no argument is passed, and that null is handed to
            // createComment.
            String data = null;
            if (context.countArguments() > 0)
            {
                data = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
            }

            Comment comment = dummyDoc.createComment(data);
            // Wraps the comment together with its interface type and the owning PHP object before
            // attaching it.
            DomTemporaryObject tempComment = new DomTemporaryObject(Comment.class, phpObject, comment);
            phpObject.setNativeObject(tempComment);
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
            // Constructor failures are logged and then re-raised to PHP rather than swallowed.
            DomException.throwException(runtimeServices, e);
        }
    }

    /**
     * Method invoked when a value of an object field is requested.
     */
    public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone,
            boolean requireWritable)
    {
    	// A missing delegate or any exception from it yields null, so the field reads as absent.
    	try {
    		if (characterDataProxy == null) {
    			return null;
    		} else {
    			return characterDataProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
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

    public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
    {
    	try {
			Object setFieldValue = fieldValue.get();
			VariableService variableService = runtimeServices.getVariableService();
			setFieldValue = variableService.unwrapValue(setFieldValue, true);
			// The original field value is forwarded; any exception is logged at debug level and
			// not re-raised from here.
			if (characterDataProxy != null) {
        		characterDataProxy.onSetField(objectInstance, fieldName, fieldValue);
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

    public XAPIObject onCloneObject(XAPIObject objectInstance) {
        // The runtime copies the PHP object first; the native node is then replaced below.
        XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
        // Clone the native comment node
        clonedObject.setNativeObject(((Comment)DomUtils.getNativeObject(objectInstance)).cloneNode(true));
        return clonedObject;
    }

    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
    {

        // Handled before the native-object check, because the object has no native comment until
        // the constructor runs.
        if (methodName.equals("__construct"))
        {
            onInvokeConstructor(objectInstance, runtimeContext);
            return;
        }

        Object nativeObj = DomUtils.getNativeObject(objectInstance);
        // instanceof is also false for null, so an unconstructed comment gets an invalid-state
        // error for every method, not just the data methods.
        if (!(nativeObj instanceof Comment)) {
        	DomException.throwInvalidStateError(runtimeServices);
        	return;
        }
        if (characterDataProxy != null) {
            characterDataProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
        }
    }

    /**
     * False when there is no native node; otherwise true only if reading the field gives a
     * non-null value, so a field whose value is null counts as unset.
     */
    public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName)
    {
        if (DomUtils.getNativeObject(objectInstance) == null)
        {
            return false;
        }

        return (onGetField(objectInstance, fieldName)) != null;
	}

}
