/*
 * Serves callbacks from native XAPIC code that need the arguments of the current call. The opaque
 * context object passed back from native code is cast to RuntimeContext, and the typed getters,
 * setArgument and the coaxTo methods read or write arguments by index through it. When the context
 * is null, the coaxTo methods instead wrap the supplied Java value with convertToRuntimeType and
 * convert that. parseArguments and parseMethodArguments run the runtime's argument parser, then
 * packageParseResults writes the parsed scalars and strings into a native-order buffer from the
 * shared XAPICBufferManager for native code to read. The buffer id travels in XAPICParseResults
 * until freeParseBuffer returns it to the pool, and initHandler must run first because it sets
 * both fields these paths use.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

/**
 * Callback handler giving native XAPIC code access to arguments, argument
 * coercion and parsed argument buffers.
 */
public class XAPICArgumentHandler implements XAPICCallbackHandler
{
	private RuntimeServices runtimeServices;
	/**
	 * Taken from the native library in initHandler, so parse buffers come from the pool the
	 * library shares with its native side.
	 */
	private XAPICBufferManager bufferManager;

	public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
	{
    	this.runtimeServices = runtimeServices;
    	this.bufferManager = nativeLibrary.getBufferManager();
	}
	
	/**
	 * Each typed getter casts the opaque context to RuntimeContext and delegates to the matching
	 * getter for that index; a context of any other type fails with ClassCastException.
	 */
	public long getLongArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getLongArgument(index);
	}

	public double getDoubleArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getDoubleArgument(index);
	}

	public boolean getBooleanArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getBooleanArgument(index);
	}

	public byte[] getStringArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		// Returns the raw bytes of the argument's string, so no charset decoding happens on this
		// path.
		return runtimeContext.getStringArgument(index).getBinaryString();
	}

	public XAPIArray getArrayArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getArrayArgument(index);
	}

	public XAPIResource getResourceArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getResourceArgument(index);
	}

	public XAPIObject getObjectArgument(int index, Object context)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		return runtimeContext.getObjectArgument(index);
	}

	public void setArgument(int index, Object context, Object value)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;

		assert index >= 0 && index <= runtimeContext.countArguments();

		runtimeContext.setArgument(index, value);
	}

	/**
	 * With a context the runtime coerces argument index; without one the raw value is wrapped
	 * first and index is ignored. partial is passed unchanged to coaxNumber2 or getArgCoaxNumber2.
	 */
	public Object coaxToNumber(Object value, int index, Object context, boolean partial)
	{
		/* If context is null the value itself is converted */
		
		if (null == context)
		{
			return convertToRuntimeType(value).coaxNumber2(partial);
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;

			assert index >= 0 && index <= runtimeContext.countArguments();

			return runtimeContext.getArgCoaxNumber2(index, partial);
		}
	}

	public double coaxToDouble(Object value, int index, Object context)
	{
		// Starts at 0.0 but is always overwritten by one branch; with a null context an
		// unsupported Java type makes convertToRuntimeType throw XAPIException rather than
		// returning 0.0.
		double result = 0.0;

		/* If context is null the value itself is converted */
		
		if (null == context)
		{
			result = convertToRuntimeType(value).getDouble();
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;

			assert index >= 0 && index <= runtimeContext.countArguments() : index;

			result = runtimeContext.getDoubleArgument(index);
		}
		
		return result;
	}
	
	public boolean coaxToBoolean(Object value, int index, Object context)
	{
		// Either branch sets the result; the false default is never returned as is.
		boolean result = false;

		/* If context is null the value itself is converted */
		
		if (null == context)
		{
			result = convertToRuntimeType(value).getBoolean();
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;

			assert index >= 0 && index <= runtimeContext.countArguments() : index;

			result = runtimeContext.getBooleanArgument(index);
		}
		
		return result;
	}

	/* Always for objects */
	public void coaxToNull(Object value, int index, Object context)
	{
		XAPIObject obj;
		
		// With no context the value itself must be an XAPIObject; otherwise the object is read
		// from argument index. The assertions check this only when assertions are enabled, and a
		// non-object fails at the cast.
		if (null == context)
		{
			assert XAPIObject.class.isInstance(value);
			obj = (XAPIObject) value;
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;
			assert index >= 0 && index <= runtimeContext.countArguments() : index;
			assert XAPIObject.class.isInstance(runtimeContext.getArgument2(index));
			obj = runtimeContext.getObjectArgument(index);
		}

		/* Look for the cast_object method; nothing is done with it */
		for (XAPIMethod method : obj.getMethods())
		{
			if (method.getName().equalsIgnoreCase("cast_object"))
			{
			}
		}
	}
	
	public long coaxToLong(Object value, int index, Object context)
	{
		long result = 0;

		/* If context is null the value itself is converted */

		if (null == context)
		{
			// Integer and Long inputs both become runtime integers in convertToRuntimeType, so
			// either reads back through getLong.
			result = convertToRuntimeType(value).getLong();
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;
			assert index >= 0 && index <= runtimeContext.countArguments();
			result = runtimeContext.getLongArgument(index);
		}
		
		return result;
	}

	public byte[] coaxToString(Object value, int index, Object context)
	{
		byte[] result = null;

		/* If context is null the value itself is converted */

		if (null == context)
		{
			// A String input is stored with setString(String) and then read back as its binary
			// form, so the caller always receives bytes.
			result = convertToRuntimeType(value).getString().getBinaryString();
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;
			assert index >= 0 && index <= runtimeContext.countArguments();
			result = runtimeContext.getStringArgument(index).getBinaryString();
		}

		return result;
	}
	
	public XAPIArray coaxToArray(Object value, int index, Object context)
	{
		XAPIArray result = null;

		/* If context is null the value itself is converted */

		if (null == context)
		{
			// An input that is already an XAPIArray is wrapped with setArray before getArray reads
			// it back.
			result = convertToRuntimeType(value).getArray();
		}
		else
		{
			RuntimeContext runtimeContext = (RuntimeContext) context;
			assert index >= 0 && index <= runtimeContext.countArguments();
			result = runtimeContext.getArrayArgument(index);
		}

		return result;
	}
	
	/**
	 * Builds a fresh runtime value from a boxed Java value: Integer and Long both become integers,
	 * String and byte[] both become strings, and an XAPIResource is unwrapped to its Resource.
	 * null is tested first, so value.toString() in the final branch never sees null; any other
	 * type throws XAPIException with code InvalidArgument.
	 */
	private XAPIValue convertToRuntimeType(Object value)
	{
		if (null == value)
		{
			return runtimeServices.getVariableService().createValue().setNull();
		}
		else if (value instanceof Integer)
		{
			return runtimeServices.getVariableService().createValue().setInteger(((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			return runtimeServices.getVariableService().createValue().setInteger(((Long) value).longValue());
		}
		else if (value instanceof Double)
		{
			return runtimeServices.getVariableService().createValue().setDouble(((Double) value).doubleValue());
		}		
		else if (value instanceof String)
		{
			return runtimeServices.getVariableService().createValue().setString((String) value);
		}
		else if (value instanceof Boolean)
		{
			return runtimeServices.getVariableService().createValue().setBoolean(((Boolean) value).booleanValue());
		}
		else if (XAPIArray.class.isInstance(value))
		{
			return runtimeServices.getVariableService().createValue().setArray((XAPIArray)value);
		}
		else if (byte[].class.isInstance(value))
		{
			return runtimeServices.getVariableService().createValue().setString((byte[])value);
		}
		else if (XAPIResource.class.isInstance(value))
		{
			return runtimeServices.getVariableService().createValue().setResource(((XAPIResource)value).getResource());
		}
		else if (XAPIObject.class.isInstance(value))
		{
			return runtimeServices.getVariableService().createValue().setObject((XAPIObject)value);
		}
		else
		{
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, value.toString());
		}
	}
		
	public XAPICParseResults parseArguments(Object context, int numArgs, byte[] typeSpecifierBytes, XAPICClass[] expectedClasses, boolean quiet)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;
		// The type specifier arrives as bytes from native code and is decoded by the environment
		// service; a null specifier stays null and is passed through to the parser as is.
		String typeSpecifier = (typeSpecifierBytes != null) ? runtimeServices.getEnvironmentService().decodeBytes(typeSpecifierBytes) : null;
		XAPIClass[] xapiClasses = null;
		
		if (expectedClasses != null)
		{
			// Mapped position by position, so entry i of xapiClasses always matches entry i of
			// expectedClasses, including null entries.
			xapiClasses = new XAPIClass[expectedClasses.length];
			for ( int index = 0; index < expectedClasses.length ; index++ )
			{
				/* If expectedClass entry is null, leave xapiClass as null also */
				if (null != expectedClasses[index])
				{
					xapiClasses[index] = expectedClasses[index].getXAPIClass();
				} else {
					xapiClasses[index] = null;
				}
			}
		}
		// A null result from the parser is handled below: packageParseResults allocates nothing
		// for it and no XAPICParseResults is created.
		Object[] args = runtimeServices.getInvocationService().parseArguments2(runtimeContext, numArgs, typeSpecifier, xapiClasses, quiet);
		// The id is -1 when no argument needed space, for example when numArgs is 0 or every
		// parsed value is null.
		int bufferId = packageParseResults(args, numArgs);
		// The caller of a non-null result holds bufferId and hands it back through
		// freeParseBuffer; until then the buffer is not on the free list.
		return (args == null) ? null : new XAPICParseResults(bufferId, args);
	}

	public XAPICParseResults parseMethodArguments(Object context, XAPIObject thisObject, XAPICClass thisClass, int numArgs, byte[] typeSpecifierBytes, XAPICClass[] expectedClasses, boolean quiet)
	{
		RuntimeContext runtimeContext = (RuntimeContext) context;
		String typeSpecifier = (typeSpecifierBytes != null) ? runtimeServices.getEnvironmentService().decodeBytes(typeSpecifierBytes) : null;		
		XAPIClass[] xapiClasses = null;
		
		if (expectedClasses != null)
		{
			xapiClasses = new XAPIClass[expectedClasses.length];
			for ( int index = 0; index < expectedClasses.length ; index++ )
			{
				/* If expectedClass entry is null, leave xapiClass as null also */
				if (null != expectedClasses[index])
				{
					xapiClasses[index] = expectedClasses[index].getXAPIClass();
				} else {
					xapiClasses[index] = null;
				}
			}
		}
		// Same flow as parseArguments, but the target object and its class are also passed to the
		// invocation service; a null thisClass is passed on as a null XAPIClass.
		Object[] args = runtimeServices.getInvocationService().parseMethodArguments(runtimeContext, thisObject, (null == thisClass) ? null : thisClass.getXAPIClass(),
				numArgs, typeSpecifier, xapiClasses, quiet);
		int bufferId = packageParseResults(args, numArgs);
		return (args == null) ? null : new XAPICParseResults(bufferId, args);
	}

	/**
	 * Work out how much storage space is required for the parsed arguments, allocate a buffer
	 * and store the parsed arguments in the buffer. Returns a handle to the buffer.
	 * 
	 * @param args
	 * @param numArgs
	 * @return
	 */
	private int packageParseResults(Object[] args, int numArgs)
	{
		// -1 means no buffer and is returned when args is null or nothing needs space.
		int bufferId = -1;
		if (null != args)
		{
			int spaceRequired = 0;
			for (int i = 0; i < numArgs; i++)
			{
				// Sizes come from the buffer manager so the count matches the records it writes: a
				// Double needs 4+4+8 = 16 bytes and a Boolean 4+4+4 = 12, so those two arguments
				// need 28 bytes before the terminator.
				spaceRequired += bufferManager.spaceRequired(args[i]);
			}
			if (spaceRequired > 0)
			{
				// Room for the terminating record written after the loop; spaceRequired(0L) sizes
				// it as a Long record.
				spaceRequired += bufferManager.spaceRequired(0L);
				bufferId = bufferManager.allocateBuffer(spaceRequired);
				// Records are written in argument order from the buffer's current position, which
				// is 0 for a new or reused buffer. The stored argument number is i + 1, so native
				// code sees 1-based numbers; only Long, Integer, Double, Boolean and XAPIString
				// values are written, and other entries stay in the args array only.
				for (int i = 0; i < numArgs; i++)
				{
					if (args[i] instanceof Long)
					{
						bufferManager.putLong(bufferId, i + 1, ((Long)args[i]).longValue());
					}
					else if (args[i] instanceof Integer)
					{
						// Integers are widened and tagged the same way as Longs.
						bufferManager.putLong(bufferId, i + 1, ((Integer)args[i]).intValue());
					}
					else if (args[i] instanceof Double)
					{
						bufferManager.putDouble(bufferId, i + 1, ((Double)args[i]).doubleValue());
					}
					else if (args[i] instanceof Boolean)
					{
						bufferManager.putBoolean(bufferId, i + 1, ((Boolean)args[i]).booleanValue());
					}
					else if (args[i] instanceof XAPIString)
					{
						bufferManager.putString(bufferId, i + 1, (XAPIString)args[i]);
					}
				}
				// A Long record with argument number -1 and value 0 ends the list, so a reader can
				// stop without knowing numArgs.
				bufferManager.putLong(bufferId, -1, 0L);
			}
		}
		return bufferId;
	}

	/**
	 * Free up the parse results we are holding
	 * 
	 * @param bufferId handle to the buffer holding the parsed arguments
	 * 
	 */
	public void freeParseBuffer(int bufferId)
	{
		// The buffer stays allocated in the manager and only becomes available for reuse by a
		// later allocateBuffer.
		bufferManager.freeBuffer(bufferId);
	}
	
	/**
	 * Return the contents of an XAPIString as a byte array.
	 * 
	 * @param string
	 * @return
	 */
	public byte[] getBinaryString(XAPIString string)
	{
		return string.getBinaryString();
	}
	
    /**
     * Tell the caller how closures and strings can be invoked
     * 
     * @param function
     * @return
     */
    public InvocableResults getInvocableResults(Object function)
    {
    	// Function names arrive as byte arrays and other callables as XAPIArray; any other type,
    	// including null, yields null.
    	InvocableResults invocableResults = null;
    	if (byte[].class.isInstance(function))
    	{
    		invocableResults = runtimeServices.getInvocationService().isInvocable((byte[])function);
    	}
    	else if (XAPIArray.class.isInstance(function))
    	{
    		invocableResults = runtimeServices.getInvocationService().isInvocable((XAPIArray)function);
    	}
    	return invocableResults;
    }
}
