/*
 * Exposes org.w3c.dom.Element to PHP scripts as the DOMElement class. The constructor builds a DOM
 * element inside a separate document and binds it to the PHP object. onInvokeMethod then
 * dispatches element methods by name to the handlers below and passes anything else to the node
 * proxy. onGetField answers tagName itself and re-encodes string results into the owner document's
 * encoding. Each handler follows the same pattern: it validates arguments against a spec string,
 * reads them, calls the DOM, and wraps Attr or NodeList results as new PHP objects through
 * DomUtils.createDomObject.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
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

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Registers this proxy as the PHP class DOMElement, a subclass of DOMNode. It handles
 * element-specific members itself and sends the remaining fields and methods to the node proxy it
 * was given, which may be null.
 */
@XAPIClass(name = "DOMElement", extendsClass = "DOMNode")
public class DomElementProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2 {

	/**
	 * Obtained from the runtime logging service in the constructor. It is used only for
	 * DEBUG-level records of exceptions caught in onInvokeConstructor and onSetField.
	 */
	private Logger logger;

	/**
	 * Fully qualified Java name of this class, passed as a log insert so a DEBUG record shows
	 * which class caught the exception.
	 */
	private static final String CLASS_NAME = DomElementProxy.class
			.getCanonicalName();
	
    public static final String PHP_CLASSNAME = "DOMElement";
    
    /**
     * PHP property name that getField answers itself, without asking the node proxy; a read of it
     * currently gives null.
     */
    private static final String SCHEMA_TYPE_FIELD_NAME = "schemaTypeInfo";
    
    /**
     * PHP property name that getField resolves from the DOM element's own tag name, not from the
     * public tagName field below.
     */
    private static final String TAGNAME_FIELD_NAME = "tagName";
    
    /**
     * Wraps DOM results (Attr and NodeList) as new PHP DOMAttr and DOMNodeList objects in the
     * handlers below.
     */
    private final ObjectClassService objectClassService;
    
    // CHECKSTYLE:OFF
    public boolean schemaTypeInfo;
    
    /**
     * Mirrored as a PHP property. Reads of tagName are answered by getField from the DOM element,
     * so the value PHP sees comes from the element, not from this field.
     */
    public String tagName;
    
    // CHECKSTYLE:ON
    
    private DomEncoder domEncoder;
    
    /**
     * The node proxy serves every field and method this class does not handle itself. The encoder
     * converts string field values into the owning document's encoding when they are read.
     */
    DomElementProxy (RuntimeServices runtimeServices, DomNodeProxy nodeProxy, DomEncoder domEncoder) {
    	super(runtimeServices, nodeProxy);
        objectClassService = runtimeServices.getObjectClassService(); 
        this.domEncoder = domEncoder;
    	logger = runtimeServices.getLoggingService().getLogger();
    }
	
    /**
     * Backs PHP's new DOMElement(name [, value [, namespaceURI]]). For new DOMElement("item",
     * "hi"), the count is 2, so value is "hi" and namespaceURI stays null; the result is an
     * element "item" with no namespace and a text child "hi".
     */
    public void onInvokeConstructor(XAPIObject phpObject,
			RuntimeContext context) {
		// name is mandatory; value and namespaceURI are read only when countArguments shows they
		// were passed, which the checks against VALUE_ARG and NAMESPACE_URI_ARG below test.
		final String ARG_SPEC = "s|ss";
    	final int NAME_ARG = 0;
    	final int VALUE_ARG = 1;
    	final int NAMESPACE_URI_ARG = 2;
        // If validation fails, the constructor returns without creating an element, so the PHP
        // object gets no native object.
        if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        Document dummyDoc;
		try {
			// Creation of a DOM document proxy to be used for matching PHP and Java counterparts.
			dummyDoc = DomUtils.createDummyDocument();
			
			String value = null;
			String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        	// countArguments() > 1 means at least two arguments, so a value was given. With a
        	// single argument, value stays null and no text child is added.
        	if (context.countArguments() > VALUE_ARG) {
        		value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
            }
        	String namespaceURI = null;
        	// An empty name is turned into null before createElementNS is called. An empty
        	// namespace URI is treated the same way below, so "" and an omitted namespace both
        	// produce an element with no namespace.
        	if (name.length() == 0) {
        		name = null;
        	}
        	if (context.countArguments() > NAMESPACE_URI_ARG) {
        		namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
        		if (namespaceURI.length() == 0) {
        			namespaceURI = null;
        		}	
        	}
        	
        	// By the DOM contract, createElementNS raises a DOMException for an illegal qualified
        	// name or a prefix that does not fit the namespace. The catch below logs it and
        	// reports it through DomException.
        	Element element = dummyDoc.createElementNS(namespaceURI, name);
        	if (value != null) {
        		// The optional value becomes a text child of the new element.
        		Text text = dummyDoc.createTextNode(value);
        		element.appendChild(text);
        	}
        	
        	/* The new DOM element is associated with the PHP object only 
        	 * temporarily, wrapped in a DomTemporaryObject.
        	 */
        	DomTemporaryObject tempElement = new DomTemporaryObject(Element.class, phpObject, element);
            // Replaces whatever native object the PHP object held. Later calls reach the element
            // through DomUtils.getNativeObject.
            phpObject.setNativeObject(tempElement);
		} catch (Exception e) {
			// The exception is logged only when DEBUG is enabled, using message key "4500" with
			// the message, class and method as inserts. It is then reported to PHP through
			// DomException.throwException.
			if (logger.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { e.getMessage(), CLASS_NAME, "onInvokeConstructor" };
		        logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
			DomException.throwException(runtimeServices, e);
		}       	
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2#onGetField(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, boolean, boolean)
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) {
		// The native object is cast straight to Element, so this callback assumes the PHP object
		// has already been constructed. String results are converted to the owner document's
		// encoding when the encoder reports one. A null encoding leaves the string unchanged, and
		// non-string results, such as node objects, pass through as they are.
		Object nativeObj = DomUtils.getNativeObject(objectInstance);
        Element element = (Element) nativeObj;
		Object fieldValue = getField(objectInstance, fieldName, createPropertyIfNone, requireWritable, element);
		if (fieldValue instanceof String) {
			// For an element made by the constructor and not moved since, this is the separate
			// document created there.
			Document document = element.getOwnerDocument();
 			String encoding = domEncoder.getDocumentEncoding(document);
 			if (null != encoding) {
 				fieldValue = domEncoder.encode(encoding, (String) fieldValue);
 			}
		} 
		return fieldValue;
	}
	
	/**
	 * Resolution order: schemaTypeInfo, then tagName, then the node proxy. Because the two
	 * element-specific names are tested first, the node proxy never sees them.
	 */
	private Object getField(XAPIObject objectInstance, String fieldName,
							boolean createPropertyIfNone, boolean requireWritable, Element element) {
		try {
			if (SCHEMA_TYPE_FIELD_NAME.equals(fieldName)) {
				return null; // To be implemented
			} else if (TAGNAME_FIELD_NAME.equals(fieldName)) {
				return element.getTagName();
			} else if (nodeProxy == null) {
				return null;
			}
			return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
		} catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
		} catch (Exception exception) {
			DomException.throwException(runtimeServices, exception);
		}
		return null;
	}
	
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName,
			XAPIValue fieldValue) {
		Object setFieldValue = fieldValue.get();
        VariableService variableService = runtimeServices.getVariableService();
        setFieldValue = variableService.unwrapValue(setFieldValue, true);
        
        // Only the node proxy stores fields, so with no node proxy the write has no effect.
        // Exceptions raised by the node proxy are not passed to PHP; they are logged at DEBUG
        // level and discarded.
        try {
			// Field writes are delegated to the generic node proxy.
			if (nodeProxy != null) {
				nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
			}
		} catch (Exception e) {
			if (logger.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { e.getMessage(), CLASS_NAME, "onSetField" };
		        logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
	}
	
	
	/**
	 * Entry point for every PHP method call on a DOMElement. The constructor is handled first;
	 * after that the native object must be an Element before any handler runs.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {
		// Checked before the native object is looked up, because the constructor is what installs
		// that object.
		if (methodName.equals("__construct")) {
			this.onInvokeConstructor(objectInstance, runtimeContext);
			return;
		}
		
		Object nativeObj = DomUtils.getNativeObject(objectInstance);
        // instanceof is false for null too. Calling a method on an object with no native Element
        // therefore raises an invalid-state error, and no handler runs.
        if (!(nativeObj instanceof Element)) {
            DomException.throwInvalidStateError(runtimeServices);
            return;
        }
        Element element = (Element) nativeObj;
		
		// Names are matched exactly and case-sensitively with String.equals. Each handler sets its
		// own PHP return value.
		if (methodName.equals("getAttribute")) {
			this.getAttribute(runtimeContext, element);
		} else if (methodName.equals("getAttributeNode")) {
			this.getAttributeNode(runtimeContext, element);
		} else if (methodName.equals("getAttributeNodeNS")) {
			this.getAttributeNodeNS(runtimeContext, element);
		} else if (methodName.equals("getAttributeNS")) {
			this.getAttributeNS(runtimeContext, element);
		} else if (methodName.equals("getElementsByTagName")) {
			this.getElementsByTagName(runtimeContext, element);
		} else if (methodName.equals("getElementsByTagNameNS")) {
			this.getElementsByTagNameNS(runtimeContext, element);
		} else if (methodName.equals("hasAttribute")) {
			this.hasAttribute(runtimeContext, element);
		} else if (methodName.equals("hasAttributeNS")) {
			this.hasAttributeNS(runtimeContext, element);
		} else if (methodName.equals("removeAttribute")) {
			this.removeAttribute(runtimeContext, element);
		} else if (methodName.equals("removeAttributeNode")) {
			this.removeAttributeNode(runtimeContext, element);
		} else if (methodName.equals("removeAttributeNS")) {
			this.removeAttributeNS(runtimeContext, element);
		} else if (methodName.equals("setAttribute")) {
			this.setAttribute(runtimeContext, element);
		} else if (methodName.equals("setAttributeNode")) {
			this.setAttributeNode(runtimeContext, element);
		} else if (methodName.equals("setAttributeNodeNS")) {
			this.setAttributeNodeNS(runtimeContext, element);
		} else if (methodName.equals("setAttributeNS")) {
			this.setAttributeNS(runtimeContext, element);
		} else if (methodName.equals("setIdAttribute")) {
			this.setIdAttribute(runtimeContext, element);
		} else if (methodName.equals("setIdAttributeNode")) {
			this.setIdAttributeNode(runtimeContext, element);
		} else if (methodName.equals("setIdAttributeNS")) {
			// Unmatched names go to the node proxy. If there is none, the call does nothing and no
			// return value is set.
			this.setIdAttributeNS(runtimeContext, element);
		} else if (nodeProxy != null) {
			// Anything else is delegated to the generic node proxy
			nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
		}
	}
	
    /**
     * Every handler below follows this shape: validate against the spec string (returning with no
     * return value set if that fails), read the arguments, then call the DOM. The return value is
     * set in the finally block, so it is set on success and on a caught DOMException alike. If
     * throwDOMException returns rather than throws, the result becomes false.
     */
    @XAPIMethod(name = "getAttribute")
    @XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttribute(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "s";
    	final int NAME_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// The DOM returns "" for a missing attribute, so PHP receives an empty string, not
			// false, when the name is absent.
			result.setString(element.getAttribute(name));
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			// Reached only if throwDOMException returns. The finally block then hands false back
			// to PHP.
			result.setBoolean(false);
			return;
		} finally {
	        // Runs on every path after validation, including the early return inside the catch.
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "getAttributeNode")
    @XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttributeNode(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "s";
    	final int NAME_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// The DOM returns null when the element has no attribute of that name. Whatever is
			// found is passed to createDomObject to build the DOMAttr PHP object.
			Attr attr = element.getAttributeNode(name);
			XAPIObject attrObj = DomUtils.createDomObject(objectClassService, attr, "DOMAttr");
			result.setObject(attrObj);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "getAttributeNodeNS") 
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttributeNodeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCALNAME_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		// Arguments are passed to the DOM unchanged, so an empty namespace URI reaches it as ""
		// rather than being turned into null as in the constructor.
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCALNAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// Matches on namespace URI plus local name, so a prefix in the PHP argument is not
			// stripped or interpreted.
			Attr attr = element.getAttributeNodeNS(namespaceURI, localName);
			XAPIObject attrObj = DomUtils.createDomObject(objectClassService, attr, "DOMAttr");
			result.setObject(attrObj);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "getAttributeNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttributeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCALNAME_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCALNAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// As with getAttribute, a missing attribute gives "" under the DOM Element contract.
			String attr = element.getAttributeNS(namespaceURI, localName);
			result.setString(attr);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "getElementsByTagName")
    @XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getElementsByTagName(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "s";
    	final int NAME_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// Matches by local name in any namespace, not by qualified tag name, so the name
			// "item" also finds an element "x:item"; "*" matches every descendant element. A prefixed
			// name is matched against the qualified name. The DOM list is live.
			NodeList nodeList = name.indexOf(':') >= 0 ? element.getElementsByTagName(name) : element.getElementsByTagNameNS("*", name);
			XAPIObject nodeListObj = DomUtils.createDomObject(objectClassService, nodeList, "DOMNodeList");
			result.setObject(nodeListObj);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }

    @XAPIMethod(name = "getElementsByTagNameNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getElementsByTagNameNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCALNAME_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCALNAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// In the DOM API, "*" for either argument matches everything. Arguments are passed
			// unchanged, so "" is not mapped to null here.
			NodeList nodeList = element.getElementsByTagNameNS(namespaceURI, localName);
			XAPIObject nodeListObj = DomUtils.createDomObject(objectClassService, nodeList, "DOMNodeList");
			result.setObject(nodeListObj);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "hasAttribute")
    @XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void hasAttribute(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "s";
    	final int NAME_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// The DOM boolean becomes the PHP return value directly; false is also what PHP sees
			// after a caught DOMException.
			result.setBoolean(element.hasAttribute(name));
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "hasAttributeNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void hasAttributeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCALNAME_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCALNAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// Tests by namespace URI and local name. For example, ("urn:a", "id") is true only for
			// an attribute in namespace urn:a whose local name is id, whatever its prefix.
			result.setBoolean(element.hasAttributeNS(namespaceURI, localName));
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "removeAttribute")
    @XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void removeAttribute(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "s";
    	final int NAME_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        
        String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// The DOM ignores a removeAttribute call for an absent name. PHP therefore gets true
			// both when an attribute was removed and when none existed; it gets false only after a
			// DOMException.
			element.removeAttribute(name);
			result.setBoolean(true);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "removeAttributeNode")
    @XAPIArguments(ArgumentNames = { "oldAttr" }, HintClassNames = { "DOMAttr" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void removeAttributeNode(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "o";
    	final int NODE_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        
        // getDomObject maps the PHP DOMAttr to its Java node through this element, and the result
        // is cast to Attr. This happens before the try block, so failures at this step are not
        // handled by the DOMException catch.
        XAPIObject oldNodeObj = context.getObjectArgument(NODE_ARG);
        Attr oldNode = (Attr) DomUtils.getDomObject(element, oldNodeObj);
        XAPIValue result = context.createValue();

		try {
			// The DOM raises NOT_FOUND_ERR when the Attr is not an attribute of this element,
			// which leads to the false result.
			element.removeAttributeNode(oldNode);
			result.setBoolean(true);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "removeAttributeNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void removeAttributeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCALNAME_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCALNAME_ARG));
        XAPIValue result = context.createValue();

		try {
			// As with removeAttribute, an absent attribute still returns true, because the DOM
			// removal has no effect in that case.
			element.removeAttributeNS(namespaceURI, localName);
			result.setBoolean(true);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setAttribute")
    @XAPIArguments(ArgumentNames = { "name", "value" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttribute(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ss";
    	final int NAME_ARG = 0;
    	final int VALUE_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		String value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
        XAPIValue result = context.createValue();

		try {
			// setAttribute creates the attribute or overwrites its value. The node is then read
			// back, so PHP receives the attribute as it now stands. For example,
			// setAttribute("id", "a1") returns a DOMAttr whose value is "a1".
			element.setAttribute(name, value);
			Attr attr = element.getAttributeNode(name);
			// If the read-back finds no node, PHP receives null rather than a wrapped object.
			if (attr != null) {
				XAPIObject attrObj = DomUtils.createDomObject(objectClassService, attr, "DOMAttr");
				result.setObject(attrObj);
			} else {
				result.setNull();
			}
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setAttributeNode")
    @XAPIArguments(ArgumentNames = { "newAttr" }, HintClassNames = { "DOMAttr" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttributeNode(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "o";
    	final int ATTR_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        
        XAPIObject attrObj = context.getObjectArgument(ATTR_ARG);
        // Extract the corresponding Java DOM object. This operation is done on the Element 
        // proxy object since it performs a 1:1 matching between PHP and Java DOM objects
        Attr domAttrToAssign = (Attr)DomUtils.getDomObject(element, attrObj);
        
        // If the attribute belongs to another element, detach it
        Element previousOwner = null;
        // The DOM refuses, with INUSE_ATTRIBUTE_ERR, an Attr that still belongs to another
        // element. The attribute is therefore detached from its current owner first, and that
        // owner is remembered for the rollback in the catch. The same path runs when the owner is
        // this element itself.
        if (domAttrToAssign != null && domAttrToAssign.getOwnerElement() != null) {
        	previousOwner = domAttrToAssign.getOwnerElement();
        	previousOwner.removeAttributeNode(domAttrToAssign);
        }
        
        XAPIValue result = context.createValue();
		try {
			// The DOM returns the attribute of the same name that was replaced, or null. For
			// example, if the element holds id="a" and a new id Attr is assigned, PHP gets the old
			// DOMAttr with value "a".
			Attr oldAttr = element.setAttributeNode(domAttrToAssign);
			if (oldAttr != null) {
				XAPIObject oldAttrObj = DomUtils.createDomObject(objectClassService, oldAttr, "DOMAttr");
				result.setObject(oldAttrObj);
			} else {
				result.setNull();
			}
		}  catch (DOMException e) {
			// Re-attaches the attribute to its former owner, so a failed move does not leave it
			// detached from both elements.
			if (previousOwner != null) {
				previousOwner.setAttributeNode(domAttrToAssign);
			}
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setAttributeNodeNS")
    @XAPIArguments(ArgumentNames = { "newAttr" }, HintClassNames = { "DOMAttr" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttributeNodeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "o";
    	final int ATTR_ARG = 0;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        
        XAPIObject attrObj = context.getObjectArgument(ATTR_ARG);
        // Extract the corresponding Java DOM object. This operation is done on the Element 
        // proxy object since it performs a 1:1 matching between PHP and Java DOM objects
        Attr oldNode = (Attr) DomUtils.getDomObject(element, attrObj);
        
        XAPIValue result = context.createValue();
		try {
			// Unlike setAttributeNode, this handler does not detach the attribute first, so an
			// Attr still owned by another element makes the DOM raise INUSE_ATTRIBUTE_ERR and PHP
			// gets false. Replacement is matched by namespace URI and local name.
			Attr oldAttr = element.setAttributeNodeNS(oldNode);
			if (oldAttr != null) {
				XAPIObject oldAttrObj = DomUtils.createDomObject(objectClassService, oldAttr, "DOMAttr");
				result.setObject(oldAttrObj);
			} else {
				result.setNull();
			}
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setAttributeNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "qualifiedName", "value" }, MandatoryArguments = 3, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttributeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "sss";
    	final int NAMESPACE_URI_ARG = 0;
    	final int QUALIFIED_NAME_ARG = 1;
    	final int VALUE_ARG = 2;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
        String qualifiedName = DomUtils.getStringArg(context.getArgument(QUALIFIED_NAME_ARG));
        String value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
        
        XAPIValue result = context.createValue();

		try {
			// The existing attribute is looked up before setAttributeNS changes the element, so
			// the return value reflects what was present beforehand, or null if the lookup found
			// nothing.
			Attr oldAttr = element.getAttributeNodeNS(namespaceURI, qualifiedName);
			// Under the DOM contract, a malformed qualified name or a prefix that does not fit the
			// namespace raises a DOMException here, and PHP gets false.
			element.setAttributeNS(namespaceURI, qualifiedName, value);
			if (oldAttr != null) {
				XAPIObject attrObj = DomUtils.createDomObject(objectClassService, oldAttr, "DOMAttr");
				result.setObject(attrObj);
			} else {
				result.setNull();
			}
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setIdAttribute")
    @XAPIArguments(ArgumentNames = { "name", "isId" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setIdAttribute(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "sb";
    	final int NAME_ARG = 0;
    	final int IS_ID_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		// With the spec "sb", the second argument is read as a boolean, so isId carries the PHP
		// truth value.
		boolean isId = context.getBooleanArgument(IS_ID_ARG);
        XAPIValue result = context.createValue();

		try {
			// The DOM marks the named attribute as an ID, or unmarks it when isId is false. This
			// affects what Document.getElementById finds. A missing attribute raises
			// NOT_FOUND_ERR, giving false.
			element.setIdAttribute(name, isId);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setIdAttributeNode")
    @XAPIArguments(ArgumentNames = {"attr", "isId" }, HintClassNames = { "DOMAttr", "" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setIdAttributeNode(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ob";
    	final int ATTR_ARG = 0;
    	final int IS_ID_ARG = 1;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        
        XAPIObject attrObj = context.getObjectArgument(ATTR_ARG);
        // Mapped from the PHP object through this element, as in the other handlers that take a
        // node.
        Attr idAttr = (Attr) DomUtils.getDomObject(element, attrObj);
    	boolean isId = context.getBooleanArgument(IS_ID_ARG);
        	        
        XAPIValue result = context.createValue();

		try {
			// The DOM raises NOT_FOUND_ERR when the Attr is not one of this element's attributes,
			// giving false.
			element.setIdAttributeNode(idAttr, isId);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
    
    @XAPIMethod(name = "setIdAttributeNS")
    @XAPIArguments(ArgumentNames = { "namespaceURI", "localName", "isId" }, MandatoryArguments = 3, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setIdAttributeNS(RuntimeContext context, Element element) {
    	final String ARG_SPEC = "ssb";
    	final int NAMESPACE_URI_ARG = 0;
    	final int LOCAL_NAME_ARG = 1;
    	final int IS_ID_ARG = 2;
        if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
        	return;
        }
        	
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
        String localName = DomUtils.getStringArg(context.getArgument(LOCAL_NAME_ARG));
        boolean isId = context.getBooleanArgument(IS_ID_ARG);
        XAPIValue result = context.createValue();

		try {
			// The attribute is found by namespace URI and local name. A missing match raises
			// NOT_FOUND_ERR, which becomes false.
			element.setIdAttributeNS(namespaceURI, localName, isId);
		}  catch (DOMException e) {
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		} finally {
	        context.setReturnValue(result);
		}
    }
}
