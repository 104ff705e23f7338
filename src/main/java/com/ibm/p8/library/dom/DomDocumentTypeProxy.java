/*
 * Exposes a W3C DocumentType node to PHP as the DOMDocumentType class. A property read goes from
 * onGetField, which fetches the native node, to getField, which answers the six doctype property
 * names from DocumentType getters and hands any other name to the wrapped DomNodeProxy. The result
 * then returns to onGetField, which turns any String into bytes with the shared DomEncoder. Writes
 * and method calls go straight to the node proxy. Exceptions during reads and writes are only
 * logged at debug level, and the caller gets null or nothing.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

@XAPIClass(name = DomDocumentTypeProxy.PHP_CLASSNAME, extendsClass = "DOMNode")
public class DomDocumentTypeProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2
{
	private Logger logger;
	private static final String CLASS_NAME = DomDocumentTypeProxy.class.getCanonicalName();
	
	public static final String PHP_CLASSNAME = "DOMDocumentType";
	
	// Fields
	private static final String PUBLIC_ID_FIELD_NAME = "publicId";
	private static final String SYSTEM_ID_FIELD_NAME = "systemId";
	private static final String NAME_FIELD_NAME = "name";
	private static final String ENTITIES_FIELD_NAME = "entities";
	private static final String NOTATIONS_FIELD_NAME = "notations";
	private static final String INTERNAL_SUBSET_FIELD_NAME = "internalSubset";
	
	public String publicId;
	
	public String systemId;
	
	public String name;
	
	public NamedNodeMap entities;
	
	public NamedNodeMap notations;
	
	public String internalSubset;
	
	private DomEncoder domEncoder;
	
	DomDocumentTypeProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy, DomEncoder domEncoder) 
	{
		super(runtimeServices, nodeProxy);
		this.domEncoder = domEncoder;
		
		logger =  runtimeServices.getLoggingService().getLogger();
	}
	
	/**
	 * Override DomNodeProxy get field to perform encoding.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable) 
	{
		// documentType may be null here; getField then raises the invalid-state warning and
		// returns null, which is not a String, so getOwnerDocument is never called on a null node.
		DocumentType documentType = (DocumentType)DomUtils.getNativeObject(objectInstance);

		// Get the field value, get the owner document's encoding, and then apply the encoding to the value.
		Object fieldValue = getField(objectInstance, fieldName, createPropertyIfNone, requireWritable, documentType);
		if (fieldValue instanceof String) {
			Document document = documentType.getOwnerDocument();
			String encoding = domEncoder.getDocumentEncoding(document);
			// getDocumentEncoding returns "UTF-8" for every document, so this branch always runs
			// and each String property reaches PHP as UTF-8 bytes; for example, name "html"
			// becomes four bytes.
			if (encoding != null) {
				return domEncoder.encode(encoding, (String)fieldValue);
			}
		}

		// Return the unencoded value
		return fieldValue;
	}
	
	/**
	 * Called to retrieve a property value.
	 */
	private Object getField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable, DocumentType documentType)
	{
		try {
			if (documentType == null){
				DomException.throwInvalidStateError(runtimeServices);
				return null;
			}

			if (PUBLIC_ID_FIELD_NAME.equals(fieldName)){
				String publicId = documentType.getPublicId();
				// A missing public or system identifier is reported as an empty string rather than
				// null, so PHP sees "" and the value still goes through encoding.
				return (publicId == null) ? "" : publicId;
			}
			else if (SYSTEM_ID_FIELD_NAME.equals(fieldName)){
				String systemId = documentType.getSystemId();
				return (systemId == null) ? "" : systemId;
			}
			else if (NAME_FIELD_NAME.equals(fieldName)){
				return documentType.getName();
			}
			else if (ENTITIES_FIELD_NAME.equals(fieldName)){
				return documentType.getEntities();
			}
			else if (NOTATIONS_FIELD_NAME.equals(fieldName)){
				return documentType.getNotations();
			}
			else if (INTERNAL_SUBSET_FIELD_NAME.equals(fieldName)){
				return documentType.getInternalSubset();
			}
			else //Check the base node class as well 
			{
				// Names other than the six doctype properties fall back to the generic node
				// properties; without a node proxy they read as null.
				if (nodeProxy == null){
					return null;
				}
				else {
					return nodeProxy.onGetField(objectInstance,fieldName,createPropertyIfNone,requireWritable);
				}
			}
			
		} catch (Exception e){
			// Exceptions are only logged when getting field values
			if (logger.isLoggable(SAPILevel.DEBUG)){
				// The failure is swallowed: the exception message, this class name and the method
				// name are logged only when debug logging is on, and the read yields null.
				Object[] inserts = new Object[] { e.getMessage(), CLASS_NAME, "onGetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
		
		return null;
	}
	
	/**
	 * Called to set a property value.
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue) {
		
		try {
			// Doctype properties have no setters here, so every write, including one to publicId
			// or name, is passed to the node proxy, and it is dropped when there is none.
			if (nodeProxy == null){
				return;
			}
			else {
				nodeProxy.onSetField(objectInstance,fieldName,fieldValue);
			}
			
		} catch (Exception e){
			// Exceptions are only logged
			if (logger.isLoggable(SAPILevel.DEBUG)){
				Object[] inserts = new Object[] { e.getMessage(), CLASS_NAME, "onSetField"};
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
	}
	
	/**
	 * Every method call is handled by the node proxy; with no proxy the call does nothing.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext){
		
			if (nodeProxy == null){
				return;
			}
			else {
				nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
			}
			
	}
	
}
