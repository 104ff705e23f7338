/*
 * Exposes a W3C Entity node to PHP as DOMEntity. onGetField reads the native Entity and passes it,
 * with the property name, to getField. getField answers six entity properties from Entity getters
 * and sends other names to the wrapped DomNodeProxy. String results are then encoded by the shared
 * DomEncoder. Unlike the doctype proxy, a failing read is rethrown to PHP as a DOMException, while
 * a failing write is only logged; method calls go unchanged to the node proxy.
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
import org.w3c.dom.Entity;

@XAPIClass(name = DomEntityProxy.PHP_CLASSNAME, extendsClass = "DOMNode")
public class DomEntityProxy extends DomAbstractNodeProxy implements
		XAPIObjectCallbacks2 {
	private Logger logger;
	private static final String CLASS_NAME = DomEntityProxy.class
			.getCanonicalName();

	public static final String PHP_CLASSNAME = "DOMEntity";

	// Fields
	private static final String PUBLIC_ID_FIELD_NAME = "publicId";
	private static final String SYSTEM_ID_FIELD_NAME = "systemId";
	private static final String NOTATION_NAME_FIELD_NAME = "notationName";
	private static final String ACTUAL_ENCODING_FIELD_NAME = "actualEncoding";
	private static final String ENCODING_FIELD_NAME = "encoding";
	private static final String VERSION_FIELD_NAME = "version";

	public String publicId;

	public String systemId;

	public String notationName;

	public String actualEncoding;

	public String encoding;

	public String version;

	private DomEncoder domEncoder;

	DomEntityProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy,
			DomEncoder domEncoder) {
		super(runtimeServices, nodeProxy);
		this.domEncoder = domEncoder;

		logger = runtimeServices.getLoggingService().getLogger();
	}

	/**
	 * Override DomNodeProxy get field to perform encoding.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) {
		// entity may be null; getField then raises the invalid-state warning and returns null, so
		// the owner-document lookup below is skipped.
		Entity entity = (Entity) DomUtils.getNativeObject(objectInstance);

		// Get the field value, get the owner document's encoding, and then apply the encoding to the value.
		Object fieldValue = getField(objectInstance, fieldName, createPropertyIfNone, requireWritable, entity);
		if (fieldValue instanceof String) {
			Document document = entity.getOwnerDocument();
			String encoding = domEncoder.getDocumentEncoding(document);
			// The encoding is always "UTF-8", so a String result such as a system identifier comes
			// back as its UTF-8 bytes.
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
	private Object getField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable, Entity entity) {
		try {
			if (entity == null) {
				DomException.throwInvalidStateError(runtimeServices);
				return null;
			}
			if (PUBLIC_ID_FIELD_NAME.equals(fieldName)) {
				// Unlike the doctype proxy, missing identifiers stay null here; null is not a
				// String, so it also bypasses encoding and reaches PHP as null.
				return entity.getPublicId();
			} else if (SYSTEM_ID_FIELD_NAME.equals(fieldName)) {
				return entity.getSystemId();
			} else if (NOTATION_NAME_FIELD_NAME.equals(fieldName)) {
				return entity.getNotationName();
			} else if (ACTUAL_ENCODING_FIELD_NAME.equals(fieldName)) {
				// The PHP actualEncoding property maps to the DOM input encoding, and encoding
				// maps to the encoding from the XML declaration.
				return entity.getInputEncoding();
			} else if (ENCODING_FIELD_NAME.equals(fieldName)) {
				return entity.getXmlEncoding();
			} else if (VERSION_FIELD_NAME.equals(fieldName)) {
				return entity.getXmlVersion();
			} else {
				// Check the base DOM class as well
				if (nodeProxy == null) {
					return null;
				} else {
					return nodeProxy.onGetField(objectInstance, fieldName,
							createPropertyIfNone, requireWritable);
				}
			}

		} catch (Exception exception) {
			// Any exception becomes a thrown PHP DOMException, keeping the DOM error code when it
			// is a W3C DOMException; null is returned after the throw is requested.
			DomException.throwException(runtimeServices, exception);
			return null;
		}
	}

	/**
	 * Called to set a property value.
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName,
			XAPIValue fieldValue) {
		// Unwrap the PHP value into its Java form.
		Object setFieldValue = fieldValue.get();
		VariableService variableService = runtimeServices.getVariableService();
		setFieldValue = variableService.unwrapValue(setFieldValue, true);

		Entity entity = (Entity) DomUtils.getNativeObject(objectInstance);

		try {
			// A write on an object with no native entity raises the invalid-state warning and
			// stores nothing.
			if (entity == null) {
				DomException.throwInvalidStateError(runtimeServices);
			} else if (!ACTUAL_ENCODING_FIELD_NAME.equals(fieldName)) {
				// actualEncoding can't be set; everything else goes to the node proxy.
				if (nodeProxy != null) {
					// Writes to actualEncoding are dropped silently, without a warning; other
					// names, including publicId, are not special-cased and reach the node proxy.
					nodeProxy.onSetField(objectInstance, fieldName,
							fieldValue);
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged
			if (logger.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = new Object[] { e.getMessage(), CLASS_NAME,
						"onSetField" };
				logger.log(SAPILevel.DEBUG, "4500", inserts);
			}
		}
	}

	/**
	 * Every method call is delegated; with no node proxy it does nothing.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName,
			RuntimeContext runtimeContext) {

		if (nodeProxy == null) {
			return;
		} else {
			nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
		}

	}
}
