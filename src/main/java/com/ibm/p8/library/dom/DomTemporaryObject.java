package com.ibm.p8.library.dom;

import com.ibm.phpj.xapi.types.XAPIObject;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A temporary object that wraps a node not yet owned by its final
 * document.  The node might need to be adopted into a document; when
 * that happens, the PHP object wrapper is pointed at the adopted node
 * if it still refers to this temporary object.
 */
public class DomTemporaryObject implements DomObjectWrapper
{
	private static final long serialVersionUID = 1L;
	
	/** The PHP object wrapper being replaced */
	private final XAPIObject phpObject;
	/** The placeholder JAXP node currently owned by the object wrapper */
	private final Node tempNativeObject;
	 
	/**
	 * Creates a new temporary object
	 * @param domClass the DOM class that this object is wrapping (for typesafe cast)
	 * @param phpObject the PHP object wrapper
	 * @param tempNativeObject the placeholder object replacing the native reference
	 */
	public <T extends Node> DomTemporaryObject(Class<T> domClass, XAPIObject phpObject, T tempNativeObject)
	{
		// domClass is not stored. It only ties the node's type T at the call site.
		this.phpObject = phpObject;
		this.tempNativeObject = tempNativeObject;
	}
	
	/**
	 * Creates the native node for this object
	 * @param document the document to adopt into
	 * @return the new node
	 */
	public Object createNative(Document document)
	{
		// adoptNode moves the placeholder into document and returns null when adoption fails.
		Object nativeObj = document.adoptNode(tempNativeObject);
		// The PHP object is repointed only while it still holds this wrapper. On a null result it
		// keeps the wrapper.
		if( (phpObject.getNativeObject() == this) && (nativeObj != null)) // only replace this internal object
			phpObject.setNativeObject(nativeObj);
		return nativeObj;
	}

	@Override
	public Object getDomObject()
	{
		return tempNativeObject;
	}

}
