/*
 * Wraps a Resource handle as a PHP value; boolean, int, double, string and array-key conversions
 * all come from the handle's instance id. Cloning returns the same object, so copies share the
 * handle. formatForOutput writes the indent and reference marker, then a form chosen by output
 * format, and serialization always writes the integer 0. Binary operators use double dispatch: as
 * the first operand it hands itself to the second operand, and as the second operand it calls the
 * operation with both concrete types, left operand first.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;

import java.io.ByteArrayOutputStream;

public final class PHPResource
extends AbstractDirectPHPValue
implements Cloneable
{
 	/**
 	 * The handle is used without null checks, so every conversion and output method needs it to be
 	 * non-null.
 	 */
 	private Resource resource;
  	
	private static final String RESOURCE_STRING ="Resource id #";
 	
 	
    public PHPResource(Resource instance)
    {
        this.resource=instance;
    }
    
    public static PHPResource createResource(Resource instance) 
    {
    	return new PHPResource(instance);
    }

	public Types getType()
	{
		return PHPValue.Types.PHPTYPE_RESOURCE;
	}
	
	public Resource getResource()
	{
		return this.resource;
	}
	// Scalar
	public boolean getBoolean()
	{
		// Any nonzero instance id is true; only id 0 gives false.
		return (this.resource.getInstanceId()!=0);
	}
	public double getDouble()
	{
		return this.resource.getInstanceId();
	}
    public long getInt()
    {
    	return this.resource.getInstanceId();
    }


	/**
	 * Returns the same instance, so a copy never creates a new resource and both values refer to
	 * one handle.
	 */
	public AbstractDirectPHPValue clone()
	{
		return this;
	}

	public String getJavaString() {
		return this.getString();
	}
	public String getJavaStringForOutput() {
		return this.getString();
	}
	private String getString() {
		// For instance id 5 this yields "Resource id #5"; print_r, backtraces, getJavaString and
		// getByteString all use this text.
		return RESOURCE_STRING + String.valueOf(this.resource.getInstanceId());
	}

	public PHPInteger getNumber(boolean force) {
		return PHPInteger.createInt(getInt());
	}
	
	public Types getNumericType(boolean partial)
	{
		// Reports the null type as its numeric type even though getNumber returns an integer built
		// from the instance id.
		return Types.PHPTYPE_NULL;
	}
	
	
	public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
	{
		// Every resource serializes as the integer 0 ("i:0;") whatever its instance id.
		baos.write('i');
		baos.write(':');
		baos.write('0');
		baos.write(';');
	}

	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount)
	{
		formatForOutput(encoder, baos, format, level, isRef, refcount, null);
	}
	
	
	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recusionCounter)
	{		
		byte[] bytes;
		String result;
		
		// Every format starts with the indent and reference marker before the format-specific
		// text.
		bytes=encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
		baos.write(bytes,0,bytes.length);
		
		switch(format)
		{
		case PRINT_R:
			result = this.getString();
			bytes=encoder.encode(result);
			baos.write(bytes,0,bytes.length);
			break;
			
		case VAR_DUMP:
		case DEBUG_ZVAL_DUMP:
		{
			ResourceType resourceType = this.resource.getResourceType();
			long id = this.resource.getInstanceId();
			String resourceName;
			// A disposed resource is shown with type "Unknown" rather than asking its resource
			// type for a name.
			if (this.resource.isDisposed()) {
				resourceName = "Unknown";
			} else {
				resourceName = resourceType.getName();
			}
			// For id 3 whose type is named file, this gives "resource(3) of type (file)".
			result = "resource(" + String.valueOf(id) + ") of type (" + resourceName + ")";
			if (format==OutputFormat.DEBUG_ZVAL_DUMP)
			{
				// For a non-reference the count shown is always 1 and the refcount argument is
				// ignored; for a reference with refcount 2, " refcount(2)" is appended.
				if (!isRef) {
					result += " refcount(1)";
				} else {
					StringBuffer ref = new StringBuffer(" refcount(");
					ref.append(String.valueOf(refcount));
					ref.append(")");
					result += ref.toString();
				}
			}
			bytes=encoder.encode(result);
			baos.write(bytes,0,bytes.length);
			break;
		}
		case VAR_EXPORT:
			// var_export writes NULL instead of any resource text.
			bytes=encoder.encode("NULL");
			baos.write(bytes,0,bytes.length);
			break;
			
		case DEBUG_PRINT_BACKTRACE:
			result = this.getString();
			bytes=encoder.encode(result);
			baos.write(bytes,0,bytes.length);
			break;
			
		default:
			// Any other format fails the assertion; without assertions only the indent and marker
			// are written.
			assert(false);
			break;
		}	
	}

	public PHPNull immutable(boolean maintainReferenceSets)
	{
		// Converting to immutable is unsupported: both overloads assert and otherwise return
		// PHPNull.NULL, so the handle is lost.
		assert(false) : "immutable() not implemented for resource";
		return PHPNull.NULL;
	}
	
	public PHPNull immutable(ReferenceMap refMap)
	{
		assert(false) : "immutable() not implemented for resource";
		return PHPNull.NULL;
	}
	
	public ByteString getByteString()
	{
		return ByteString.createRuntimeEncoded(this.getString());
	}
	
	public Object coerceToArrayKey()
	{
		// The key is the instance id, e.g. id 4 gives key 4; an E_STRICT error is raised first,
		// but only when E_STRICT is active.
		long intKey=getInt();
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		
	    // Raise error if E_STRICT active
	    if(runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT))
	    {
	      Object[] inserts=new Object[1];
		  inserts[0]=intKey;
		  runtime.raiseExecError(ErrorType.E_STRICT, null, "Array.ResourceAsOffset", inserts);
	    }
		
		return intKey;
	}
	
	public final <T extends PHPValue> T 
	acceptOperator(UnaryOperation<T> op) {
		// Unary operations get this object directly, and acceptUpdate passes the holding reference
		// as well so the update can be stored through it.
		return op.operateOn(this);
	}
	public final <T extends PHPValue> T 
	acceptUpdate(IncDecOperation<T> op, PHPReference ref) {
		return op.update(ref, this);
	}

    public final <T extends PHPValue> T 
    acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2) {
    	// As the first operand it calls the second operand's acceptOperatorAsSecondArg with
    	// itself, so that overload is chosen by the static type PHPResource.
    	return v2.acceptOperatorAsSecondArg(op,this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
    	// Here both operand types are known, so the operation runs with the first operand left and
    	// this resource right.
    	return op.operateOn(v1,this);
    }
    
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1) {
    	return op.operateOn(v1,this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1) {
    	return op.operateOn(v1,this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1) {
    	return op.operateOn(v1, this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1) {
    	return op.operateOn(v1, this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1) {
    	return op.operateOn(v1, this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1) {
    	return op.operateOn(v1, this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1) {
    	return op.operateOn(v1, this);
    }

    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1) {
    	return op.operateOn(v1, this);
    }
}
