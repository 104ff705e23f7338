package com.ibm.p8.library.dom;

import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The proxy that backs the DOMNamedNodeMap PHP class.
 */
@XAPIClass(name="DOMNamedNodeMap")
public class DomNamedNodeMapProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2, XAPIClassCallbacks2
{
	public final static String PHP_CLASSNAME = "DOMNamedNodeMap";

	/**
	 * The name of the php long length property.
	 */
	private static final String LENGTH_FIELD_NAME = "length";

	final private RuntimeServices runtimeServices;
	final private ObjectClassService objectClassService;

	/** The length of the list property */
	@XAPIField(name = "length", visibility=XAPIVisibility.Public)
	public String length;

	DomNamedNodeMapProxy(RuntimeServices runtimeServices)
	{
		this.runtimeServices = runtimeServices;
		this.objectClassService = runtimeServices.getObjectClassService();
	}

	/*
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2#onGetField(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, boolean, boolean)
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, 
				   boolean createPropertyIfNone,
				   boolean requireWritable) 
	{
		// The native object is null when the PHP object exists but its DOM map has not been built
		// yet. It must be checked before any field is read.
		NamedNodeMap map = (NamedNodeMap) objectInstance.getNativeObject();
		// Null is returned for every field other than length, and when the map is missing.
		Object rc = null;
		try
		{
			if (map == null)
			{	
				// The underlying Java library object has not yet been constructed
				DomException.throwInvalidStateError(runtimeServices);
			}
			else if (LENGTH_FIELD_NAME.equals(fieldName))
			{
				// Return the int value now, don't worry about the PHP data type, this will
				// be auto converted when placed into the return value.
				rc = (Integer)map.getLength();
			}
		}
		catch (Exception e)
		{
			// Any exception raised while reading the field, including one from the invalid-state
			// path, is passed to JavaExceptionUtility instead of escaping as a raw Java exception.
			JavaExceptionUtility.throwException(e);
		}

		return rc;
	}

	/*
	 * Route the PHP method invocation to the appropriate interface.
	 */
	public void onInvokeMethod(XAPIObject objectInstance,
	                             String methodName,
	                             RuntimeContext runtimeContext)  
	{
		NamedNodeMap namedNodeMap = (NamedNodeMap) objectInstance.getNativeObject();
		
		// The null check comes before the name dispatch, so no method body ever sees a missing
		// map. Names other than the three below do nothing and set no return value.
		if (namedNodeMap == null)
		{	
			// The underlying Java library object has not yet been constructed
			DomException.throwInvalidStateError(runtimeServices);
		}
		else if (methodName.equals("getNamedItem"))
		{
			getNamedItem(runtimeContext, namedNodeMap);    
		}
		else if (methodName.equals("getNamedItemNS"))
		{
			getNamedItemNS(runtimeContext, namedNodeMap);    
		}
		else if (methodName.equals("item"))
		{
			item(runtimeContext, namedNodeMap);    
		}
	}

	/**
	 * Implement the DOMNamedNodeMap::getNamedItem method.
	 * 
	 * DOMNode DOMNamedNodeMap::getNamedItem(string $name)
	 */
	@XAPIMethod(name = "getNamedItem")
	@XAPIArguments(PassSemantics = XAPIPassSemantics.ByValue)
	public void getNamedItem(RuntimeContext context,
				   NamedNodeMap namedNodeMap)
	{
		final String ARG_SPEC = "s";
		final int NAME_ARG = 0;

		// On failed validation this returns before a result value exists, so no return value is
		// set.
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
		{
			return;
		}

		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));

		// The result is created before the try block so that the finally block always has a value
		// to publish.
		XAPIValue result = context.createValue();

		try 
		{
			Node node = namedNodeMap.getNamedItem(name);

			if (node == null) 
			{
				// A name that is not in the map gives PHP NULL rather than an object.
				result.setNull();
			}
			else 
			{	
				XAPIObject attrObj = DomUtils.createDomObject( objectClassService, node );
				result.setObject(attrObj);		
			}
		} 
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			// The catch body runs before the finally block, so the PHP call returns false after
			// the DOM error has been raised.
			result.setBoolean(false);
			return;
		}
		finally
		{
			// This runs on both the success path and the DOMException path.
			context.setReturnValue(result);
		}

		return;
	}

	/**
	 * Implement the DOMNamedNodeMap::getNamedItemNS method.
	 * 
	 * DOMNode DOMNamedNodeMap::getNamedItemNS(string $nsUri, string $lName)
	 */
	@XAPIMethod(name = "getNamedItemNS")
	@XAPIArguments(PassSemantics = {XAPIPassSemantics.ByValue, XAPIPassSemantics.ByValue})
	public void getNamedItemNS(RuntimeContext context,
				    NamedNodeMap namedNodeMap)
	{
		// One string for the namespace URI, then one for the local name. The order matches the
		// argument indices below.
		final String ARG_SPEC = "ss";
		final int NAMESPACE_URI_ARG = 0;
		final int LOCAL_NAME_ARG = 1;

		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
		{
			return;
		}
		
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCAL_NAME_ARG));

		XAPIValue result = context.createValue();
		

		try 
		{
			Node node = namedNodeMap.getNamedItemNS(namespaceURI, localName);
			
			XAPIObject attrObj = DomUtils.createDomObject( objectClassService, node );
			result.setObject(attrObj);		
		} 
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		}
		finally
		{
			context.setReturnValue(result);
		}

		return;
	}

	/**
	 * Implement the DOMNamedNodeMap::item method.
	 * 
	 * DOMNode DOMNamedNodeMap::item(integer $index)
	 */
	@XAPIMethod(name = "item")
	@XAPIArguments(PassSemantics = XAPIPassSemantics.ByValue)
	public void item(RuntimeContext context,
				   NamedNodeMap namedNodeMap)
	{
		// One integer argument, the position in the map.
		final String ARG_SPEC = "l";
		final int INDEX_ARG = 0;

		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
		{
			return;
		}

		int index = context.getIntegerArgument(INDEX_ARG);

		XAPIValue result = context.createValue();
		
		try 
		{
			Node node = namedNodeMap.item(index);

			XAPIObject attrObj = DomUtils.createDomObject( objectClassService, node );
			result.setObject(attrObj);		
		} 
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
			return;
		}
		finally
		{
			context.setReturnValue(result);
		}

		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIClassCallbacks#onObjectCreated(com.ibm.phpj.xapi.types.XAPIObject)
	 */
	public void onObjectCreated(XAPIObject objectInstance)
	{
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIClassCallbacks2#providesIterator(com.ibm.phpj.reflection.XAPIClass)
	 */
	public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass)
	{
		return true;
	}

	/**
	 * foreach visits the map's nodes, keyed by their names.
	 */
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
	{
		final NamedNodeMap namedNodeMap = (NamedNodeMap) objectInstance.getNativeObject();
		return new XAPIIterator()
		{
			private int index = 0;

			public Object current()
			{
				return DomUtils.createDomObject(objectClassService, namedNodeMap.item(index));
			}

			public Object key()
			{
				// Keyed by the node's name as DOMAttr's name gives it: the local name, else the full name.
				Node node = namedNodeMap.item(index);
				return (node.getLocalName() == null) ? node.getNodeName() : node.getLocalName();
			}

			public Object next()
			{
				index++;
				return null;
			}

			public Object rewind()
			{
				index = 0;
				return null;
			}

			public boolean valid()
			{
				if (namedNodeMap == null)
				{
					// The underlying Java library object has not yet been constructed
					DomException.throwInvalidStateError(runtimeServices);
					return false;
				}
				return index < namedNodeMap.getLength();
			}
		};
	}
}
