package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DomAttr PHP object proxy.
 *
 */
@XAPIClass(name = DomAttrProxy.PHP_CLASSNAME, extendsClass = "DOMNode")
public class DomAttrProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2 {

	private Logger logger;
	private static final String CLASS_NAME = DomAttrProxy.class.getCanonicalName();

    /*
     * DomAttr public constant definitions
     */
    public static final String PHP_CLASSNAME = "DOMAttr";

    /*
     * Public fields
     */
	public static final String NAME_FIELD_NAME = "name";
	public static final String OWNER_ELEMENT_FIELD_NAME = "ownerElement";
	public static final String SCHEMA_TYPE_FIELD_NAME = "schemaTypeInfo";
	public static final String SPECIFIED_FIELD_NAME = "specified";
	public static final String VALUE_FIELD_NAME = "value";

	/*
	 * The following fields will not be looked at but are listed
	 * to make clear what public fields are available from the PHP side.
	 */
	public String name;
	public Element ownerElement;
	public boolean schemaTypeInfo;
	public boolean specified;
	public String value;

	/*
	 * Helper class for converting document encodings
	 */
	private DomEncoder domEncoder;

	/*
	 * Constructor
	 */
	DomAttrProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy, DomEncoder domEncoder) {
		super(runtimeServices, nodeProxy);
		this.domEncoder = domEncoder;
		logger = runtimeServices.getLoggingService().getLogger();
	}

	/*
	* onInvokeConstructor
	*
	* When constructing a new DOMAttr instance, store the
	* Java Attr instance inside the PHP object.
	*
	* @param phpObject
	* @param context
	*/
	public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context) {
	    // The name is required and the value is optional. In "s|s", the optional string comes
	    // after the bar.
	    final String ARG_SPEC = "s|s"; // verify DOMAttr.__construct args
		final int NAME_ARG = 0;
		final int VALUE_ARG = 1;

		// If validation fails, the PHP object is left without a native node.
		if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) {
			return;
		}

	    String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));

	    String value = null;
	    // The value is only read when a second argument was passed. Otherwise it stays null and
	    // the attribute keeps the empty value that createAttribute gives it.
	    if (context.countArguments() > VALUE_ARG)
	    	value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));

	    try {

	    	// Create a new IBM DOM Document and Attr node
	    	Document dummyDoc = DomUtils.createDummyDocument();
	    	// An invalid XML name makes this throw. The exception is turned into a PHP exception
	    	// below.
	    	Attr attr = dummyDoc.createAttribute(name);

	    	// Set the argument value if it was given
	    	if (value != null) {
	    		attr.setValue(value);
	    	}

	    	// Store the IBM DOM instance in the native object facet
	    	DomTemporaryObject tempAttr = new DomTemporaryObject(Attr.class, phpObject, attr);
	    	phpObject.setNativeObject(tempAttr);

	    } catch (Exception e){
	    	if(logger.isLoggable(SAPILevel.DEBUG)){
	    		Object[] inserts = {e.getMessage(), CLASS_NAME, "onInvokeConstructor"};
	    		logger.log(SAPILevel.DEBUG, "4500", inserts);
	    	}
	    	// The failure is logged only when DEBUG is enabled, but it is always rethrown to PHP.
	    	DomException.throwException(runtimeServices, e);
	    }
	}

	/*
	 * Fetch the requested field.
	 *
	 * If the requested field is a member of the DOMAttr class,
	 * it's looked up directly here.
	 *
	 * Alternatively, the DOMNode class proxy is invoked so we can get
	 * common DOMNode fields in one place.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable){

		Attr attr = (Attr) DomUtils.getNativeObject(objectInstance);
		Object fieldValue = getField(objectInstance, fieldName, createPropertyIfNone, requireWritable, attr);

		// Only string results are re-encoded. Nodes, booleans and nulls are returned as they are,
		// including strings that come from the DOMNode proxy.
		if (fieldValue instanceof String) {
			Document document = attr.getOwnerDocument();

			// If the owner document has no known document character encoding
			// the value is returned unchanged.
			String encoding = domEncoder.getDocumentEncoding(document);
			if (encoding != null) {
				return domEncoder.encode(encoding, (String) fieldValue);
			}
		}

		return fieldValue;
	}

	private Object getField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable, Attr attr)
	{
		try {
			// An attribute made with a namespace reports its local name, so xml:lang gives lang.
			// One made by createAttribute has no local name and reports its full name.
			if ("name".equals(fieldName)){
				String localName = attr.getLocalName();
				if (localName == null){
					return attr.getName();
				} else {
					return localName;
				}
			} else if ("ownerElement".equals(fieldName)){
				return attr.getOwnerElement();
			} else if ("schemaTypeInfo".equals(fieldName)){
				// schemaTypeInfo always reads as null.
				return null;
			} else if ("specified".equals(fieldName)){
				return attr.getSpecified();
			} else if ("value".equals(fieldName)){
				return attr.getValue();
			}
			// An unknown field with no DOMNode proxy reads as null.
			if (nodeProxy == null){
				return null;
			}
			// No match to DOMAttr, check if there is a match in DOMNode
			return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);

		} catch (Exception e) {
			if(logger.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = {e.getMessage(), CLASS_NAME, "onGetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
			// Any exception makes the field read as null, so isset reports it as unset rather than
			// raising an error.
			return null;
		}
	}

	/*
	 * Set the given field
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue){
		Object setFieldValue = fieldValue.get();
		VariableService variableService = runtimeServices.getVariableService();
		setFieldValue = variableService.unwrapValue(setFieldValue, true);

		Object nativeObj = DomUtils.getNativeObject(objectInstance);
		Attr attr = (Attr) nativeObj;

		try {
			if (attr == null){
				DomException.throwInvalidStateError(runtimeServices);
			} else if ("value".equals(fieldName)){
				// Any PHP value is stored as its Java string form. A null becomes an empty value.
				attr.setValue(setFieldValue == null ? "" : String.valueOf(setFieldValue));
			} else if (nodeProxy != null){
				// Only value is written here. Every other name, including the DOMAttr fields that
				// can only be read, goes to the DOMNode proxy.
				nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
			}
		} catch (Exception e) {
			// Failures are logged only at DEBUG, but they are always rethrown to PHP.
			if(logger.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = {e.getMessage(), CLASS_NAME, "onSetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
			DomException.throwException(runtimeServices, e);
		}
	}

	/*
	 * Invoke the requested method on the local backing store.
	 *
	 * First look at the DOMAttr implementation, then the DOMNode implementation.
	 */
	@Override
	public void onInvokeMethod(XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {

		// The constructor is handled before the node check, because no node exists yet.
		if (methodName.equals("__construct")) {
			onInvokeConstructor(objectInstance, runtimeContext);
			return;
		}

		Object nativeObj = DomUtils.getNativeObject(objectInstance);
		// A null native object also fails this test and raises the invalid state error.
		if (! (nativeObj instanceof Attr)) {
			DomException.throwInvalidStateError(runtimeServices);
			return;
		}
		Attr attr = (Attr) nativeObj;

		// Attempt the DOMAttr specific implementation first
		if (methodName.equals("isId")){
			isId(runtimeContext, attr);

		} else if (nodeProxy != null) {
			// Attempt the DOMNode specific implementation here...
			nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
		}
	}

	/* =======================================================================
	 * DOMAttr methods
	 * ======================================================================*/

	@XAPIMethod(name="isId")
	@XAPIArguments(PassSemantics={})
	public void isId(RuntimeContext context, Attr attr){
		// isId takes no arguments. Passing any argument fails validation, and no return value is
		// set.
		final String ARG_SPEC = "";

		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
			return;
		}
		XAPIValue result = context.createValue();
		result.setBoolean(attr.isId());
		context.setReturnValue(result);
	}

}
