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

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;

/**
 * DomCDATASection PHP object proxy.
 *
 */
@XAPIClass(name = DomCDATASectionProxy.PHP_CLASSNAME, extendsClass="DOMText")
public class DomCDATASectionProxy extends XAPIObjectCallbacks2BaseImpl
        implements XAPIObjectCallbacks2 {

	/**
	 * This class extends the callback base directly, not DomAbstractNodeProxy, so it carries its
	 * own clone and isset handling.
	 */
	private Logger logger;
	private static final String CLASS_NAME = DomCDATASectionProxy.class.getCanonicalName();

    /*
     * DomCDATASection public constant definitions
     */
    public static final String PHP_CLASSNAME = "DOMCdataSection";

    /**
	 * The running PHP interpreter.
	 */
	private final RuntimeServices runtimeServices;

	/**
	 * Proxy handling the DOMText fields and methods.
	 */
	private final DomTextProxy textProxy;

	/**
	 * Constructor.
	 *
	 * @param runtimeServices
	 * @param textProxy
	 */
	DomCDATASectionProxy(RuntimeServices runtimeServices, DomTextProxy textProxy){
	    this.runtimeServices = runtimeServices;
	    this.textProxy = textProxy;
	    logger = runtimeServices.getLoggingService().getLogger();
	}

	/**
	 * onInvokeConstructor
	 *
	 * When constructing a new DOMCdataSection instance, store the
	 * Java CDATASection instance inside the PHP object.
	 *
	 * @param phpObject
	 * @param context
	 */
	public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context) {
	    // Exactly one string, the section data, is required.
	    final String ARG_SPEC = "s"; // verify DOMCDataSection.__construct args
		final int VALUE_ARG = 0;

        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }

        String data = DomUtils.getStringArg(context.getArgument(VALUE_ARG));

	    try {
	    	// W3C DOM nodes can only be created by a Document, so a throwaway document owns the
	    	// new section.
	    	Document dummyDoc = DomUtils.createDummyDocument();

			CDATASection cdata = dummyDoc.createCDATASection(data);
	        DomTemporaryObject obj = new DomTemporaryObject(CDATASection.class, phpObject, cdata);
	        phpObject.setNativeObject(obj);

	    } catch (Exception e){
	    	if(logger.isLoggable(SAPILevel.DEBUG)){
	    		Object[] inserts = {e.getMessage(), CLASS_NAME, "onInvokeConstructor"};
	    		logger.log(SAPILevel.DEBUG, "4500", inserts);
	    	}
	    }
	}

	/*
	 * Getter for the XAPI layer.
	 *
	 * All fields are handled by the DOMText proxy.
	 */
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable) {

		// All fields belong to DOMText. Any exception, or a missing DOMText proxy, makes the field
		// read as null.
		try {
		    // Delegate to the DOMText proxy
		    if (textProxy == null)
		    	return null;
		    return textProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);

		} catch (Exception e) {
		    if(logger.isLoggable(SAPILevel.DEBUG)){
		    	Object[] inserts = {e.getMessage(), CLASS_NAME, "onGetField"};
		    	logger.log(SAPILevel.DEBUG, "4500", inserts);
		    }
		    return null;
		}
	}

	/*
	 * Setter for the XAPI layer.
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {

		try {
			Object setFieldValue = fieldValue.get();
			VariableService variableService = runtimeServices.getVariableService();
		    setFieldValue = variableService.unwrapValue(setFieldValue, true);

			// Pass to the TEXT implementation here...
			if (textProxy != null)
				textProxy.onSetField(objectInstance, fieldName, fieldValue);

		} catch (Exception e) {
			// Failures are logged only at DEBUG, and the PHP caller sees no error.
			if(logger.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = {e.getMessage(), CLASS_NAME, "onSetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2#onCloneObject(com.ibm.phpj.xapi.types.XAPIObject)
	 */
	@Override
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// clone() call from PHP side
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		// clone() call from libxml (= IBM DOM) layer
		clonedObject.setNativeObject(((CDATASection)DomUtils.getNativeObject(objectInstance)).cloneNode(true));
		// The clone gets a deep copy of the section, so the two PHP objects never share a node.
		return clonedObject;
	}

	/**
	 * onInvokeMethod
	 *
	 * Invoke the requested method on the local backing store.
	 *
	 * All methods other than the constructor are handled by the DOMText implementation.
	 *
	 * @param objectInstance
	 * @param methodName
	 * @param runtimeContext
	 */
	@Override
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {

		// The constructor is handled before the node check, because no node exists yet.
		if (methodName.equals("__construct")) {
			onInvokeConstructor(objectInstance, runtimeContext);
			return;
		}

		Object nativeObj = DomUtils.getNativeObject(objectInstance);
		// A null native object also fails this test and raises the invalid state error.
		if (! (nativeObj instanceof CDATASection)) {
			DomException.throwInvalidStateError(runtimeServices);
			return;
		}

		// Attempt the DOMText specific implementation here...
		if (textProxy != null)
			textProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
	}

	/**
	 * onIsFieldSet
	 *
	 * A field is set if the node exists and the field has a non-null value.
	 *
	 * @param objectInstance
	 * @param fieldName
	 */
	public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName){

		// If node is not yet set, then the field must not have been set
		if (DomUtils.getNativeObject(objectInstance) == null)
			return false;

		// A field holding null counts as unset, as PHP isset() expects.
		if (onGetField(objectInstance, fieldName) != null)
			return true;
		return false;
	}
}
