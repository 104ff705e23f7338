package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import org.w3c.dom.Node;

/**
 * Abstract class that contains utility methods that can be used by the
 * other DomNode-based classes (subclasses).
 *
 * This is an abtract class derived from the XAPIObjectCallbacks2BaseImpl
 * base class (that implements XAPIObjectCallbacks2 with empty method bodies)
 * and adds those methods that are common to all DomNode-based classes.
 *
 */
public abstract class DomAbstractNodeProxy extends XAPIObjectCallbacks2BaseImpl
		implements XAPIObjectCallbacks2 {

	/*
	 * The running PHP interpreter.
	 */
	protected final RuntimeServices runtimeServices;

	/*
	 * The node proxy is used by the sub-classes to delegate generic node requests
	 * to the generic DOMNode methods.
	 */
	protected final DomNodeProxy nodeProxy;

	/*
	 * Constructor
	 */
	DomAbstractNodeProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy){
		this.runtimeServices = runtimeServices;
		this.nodeProxy = nodeProxy;
	}

	/*
	 * Default onGetField implementation.
	 *
	 * Here we just invoke the DOMNode proxy getter. This get method may invoke the onGetField
	 * method on the instance proxy for more specific field access.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertyIfNone, boolean requireWritable){
		// With no DOMNode proxy, every field reads as null, and onIsFieldSet then reports every
		// field as unset.
		if (nodeProxy != null) {
			return nodeProxy.onGetField(objectInstance, fieldName, createPropertyIfNone, requireWritable);
		}
		return null;
	}

	/*
	 * Delegate to the DOMNode proxy
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue){
		// With no DOMNode proxy, the write is dropped without any error reaching PHP.
		if (nodeProxy != null) {
			nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
		}
	}

	/*
	 * Clone the object on the Java side as well: the native node of the original
	 * object is deep-cloned and stored in the cloned PHP object.
	 */
	@Override
	public XAPIObject onCloneObject(XAPIObject objectInstance) {
		// clone() call from PHP side
		XAPIObject clonedObject = runtimeServices.getObjectClassService().cloneObject(objectInstance);
		// clone() call from libxml (= IBM DOM) layer
		Node original = (Node) DomUtils.getNativeObject(objectInstance);
		// A deep clone copies the whole subtree, so children are not shared with the original
		// node.
		Node clone = original.cloneNode(true);
		// Replacing the native object makes later edits through either PHP object reach only its
		// own node.
		clonedObject.setNativeObject(clone);
		return clonedObject;
	}

	/*
	 * A field is set if the node exists and the field has a non-null value.
	 */
	@Override
	public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName){
		// If node is not yet set, then the field must not have been set
		if (DomUtils.getNativeObject(objectInstance) == null){
			// An object whose constructor never stored a node has no fields set, and onGetField is
			// not reached for it.
			return false;
		}

		// A field holding null counts as unset, as PHP isset() expects.
		if (onGetField(objectInstance, fieldName) != null){
			return true;
		}
		return false;
	}
}
