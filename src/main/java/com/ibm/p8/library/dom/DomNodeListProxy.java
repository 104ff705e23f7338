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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The proxy that backs the DOMNodeList PHP class.
 */
@XAPIClass(name="DOMNodeList")
public class DomNodeListProxy extends XAPIObjectCallbacks2BaseImpl implements XAPIObjectCallbacks2, XAPIClassCallbacks2
{
	public final static String PHP_CLASSNAME = "DOMNodeList";

	/**
	 * The name of the php long length property.
	 */
	private static final String LENGTH_FIELD_NAME = "length";

	final private RuntimeServices runtimeServices;
	final private ObjectClassService objectClassService;

	/** The length of the list property */
	@XAPIField(name = LENGTH_FIELD_NAME, visibility=XAPIVisibility.Public)
	public String length;

	DomNodeListProxy(RuntimeServices runtimeServices)
	{
		this.runtimeServices = runtimeServices;
		this.objectClassService = runtimeServices.getObjectClassService();
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.reflection.XAPIObjectCallbacks2#onGetField(com.ibm.phpj.xapi.types.XAPIObject, java.lang.String, boolean, boolean)
	 */
	public Object onGetField(XAPIObject objectInstance,
	                           String fieldName,
	                           boolean createPropertyIfNone,
	                           boolean requireWritable)
	{
		// The native object is null when the PHP object exists but its node list has not been
		// built yet.
		NodeList nodeList = (NodeList) objectInstance.getNativeObject();
		// Null is returned for every field other than length, and when the list is missing.
		Object rc = null;
		try
		{
			if (nodeList == null)
			{
				// The underlying Java library object has not yet been constructed
				DomException.throwInvalidStateError(runtimeServices);
			}
			else if (LENGTH_FIELD_NAME.equals(fieldName))
			{
				// Return the int value now, don't worry about the PHP data type, this will
				// be auto converted when placed into the return value.
				rc = (Integer)nodeList.getLength();
			}
		}
		catch (Exception e)
		{
			// Any exception raised while reading the field is passed to JavaExceptionUtility
			// instead of escaping as a raw Java exception.
			JavaExceptionUtility.throwException(e);
		}

		return rc;
	}

	/* (non-Javadoc)
	 * Route the PHP method invocation to the appropriate interface.
	 */
	public void onInvokeMethod(XAPIObject objectInstance,
	                             String methodName,
	                             RuntimeContext runtimeContext)
	{
		NodeList nodeList = (NodeList) objectInstance.getNativeObject();

		// Only item is dispatched. Any other name does nothing and sets no return value.
		if (nodeList == null)
		{
			// The underlying Java library object has not yet been constructed
			DomException.throwInvalidStateError(runtimeServices);
		}
		else if (methodName.equals("item"))
		{
			item(runtimeContext, nodeList);
		}
	}

	/**
	 * Implement the DOMNodeList::item method.
	 * 
	 * DOMNode DOMNodeList::item(integer $index)
	 */
	@XAPIMethod(name = "item")
	@XAPIArguments(PassSemantics = XAPIPassSemantics.ByValue)
	public void item(RuntimeContext context,
				   NodeList nodeList)
	{
		final String ARG_SPEC = "l";
		final int INDEX_ARG = 0;

		// On failed validation this returns before a result value exists, so no return value is
		// set.
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices))
		{
			return;
		}

		int index = context.getIntegerArgument(INDEX_ARG);

		// The result is created before the try block so that the finally block always has a value
		// to publish.
		XAPIValue result = context.createValue();
		
		try 
		{
			Node node = nodeList.item(index);

			XAPIObject attrObj = DomUtils.createDomObject( objectClassService, node );
			result.setObject(attrObj);		
		} 
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			// The catch body runs before the finally block, so after the DOM error the PHP call
			// returns false.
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
	 * foreach visits the list's nodes, keyed by their index.
	 */
	public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
	{
		final NodeList nodeList = (NodeList) objectInstance.getNativeObject();
		return new XAPIIterator()
		{
			private int index = 0;

			public Object current()
			{
				return DomUtils.createDomObject(objectClassService, nodeList.item(index));
			}

			public Object key()
			{
				return index;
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
				if (nodeList == null)
				{
					// The underlying Java library object has not yet been constructed
					DomException.throwInvalidStateError(runtimeServices);
					return false;
				}
				return index < nodeList.getLength();
			}
		};
	}
}
