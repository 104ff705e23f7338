package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.NameString;

import java.io.ByteArrayOutputStream;

/**
 * PHP Object (immutable)
 * 
 * Holds the class name and an immutable copy of the properties; mutable
 * objects are created from it on demand.
 */

public final class PHPObjectImmutable
extends AbstractDirectPHPValue
implements Cloneable
{
	/**
	 * Starts null; setProperties expects the PHPArrayImmutable.NULL placeholder here, so only the
	 * two-argument constructor leaves a state it accepts.
	 */
	private PHPArrayImmutable properties = null;
	
	/**
	 * Class Name, used to look up the class when a mutable object is created
	 */
	private final NameString className;
	
		
	public PHPObjectImmutable(PHPClass inPhpClass, PHPArrayImmutable inProperties)
	{		
		// Only the class name is kept; the PHPClass is looked up again by name in the current
		// thread's runtime each time a mutable copy is made.
		this.className=inPhpClass.getName();
		this.properties=inProperties;
	}

	public Types getType()
	{
		return PHPValue.Types.PHPTYPE_OBJECT;
	}
	
	public boolean isObject()
	{
		return true;
	}
	
	public double getDouble()
	{
		assert(false);
		return 0L;
	}

	public long getInt()
	{
		assert(false);
		return 0L;
	}

	public String getJavaString()
	{
		assert(false);
		return "Object";
	}
	public String getJavaStringForOutput() {
		return getJavaString();
	}
	
	public PHPInteger getNumber(boolean force)
	{
		return PHPInteger.createInt(getInt());
	}

	public boolean getBoolean()
	{
		assert(false);
		return false;
	}
		
	/**
	 * Each call builds a new mutable object with no reference map, so objects shared or cyclic
	 * inside the properties are not matched up the way mutable() does.
	 */
	public AbstractDirectPHPValue clone()
	{
		// Get Class
		RuntimeInterpreter runtime=ThreadLocalRuntime.getRuntimeInterpreter();
		PHPClass phpClass=runtime.getClasses().getPHPClass(className);
		
		// Create instance
		PHPObject object = phpClass.createObjectInstance();

		// Expand properties (convert to mutable)
		object.setProperties(properties.mutable());
		
		return object;
	}
	
	/**
	 * Return a mutable copy of the properties
	 * 
	 * @return
	 */

	public PHPArray getProperties()
	{
		return this.properties.mutable();
	}

	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount)
	{
		formatForOutput(encoder,baos,format,level,isRef,refcount,new RecursionCounter());
	}
	
	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recursionCounter)
	{
		assert(false); // should never be passed as an object
	}

	public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
	{
		assert(false); // should never be called -- as PHPValue
	}	
	
	/**
	 * Create a mutable copy of this object
	 */
	public PHPObject mutable()
	{
		return mutable(new InReferenceMap());
	}
	
	public PHPObject mutable(InReferenceMap inRefMap)
	{
		// The map gives one mutable instance per immutable object within a single copy, so objects
		// shared in the graph stay shared.
		PHPObject phpObject=inRefMap.getObject(this);
		if(phpObject==null)
		{
			// Get Class
			RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
			PHPClass phpClass = runtimeInterpreter.getClasses().getPHPClass(className);
			
			// Create object instance
			phpObject = phpClass.createObjectInstance();
			// The new object is put in the map before its properties are expanded, so a property
			// that leads back to this object finds it in the map rather than recursing again.
			inRefMap.putObject(this, phpObject);
			
			// Expand properties
			phpObject.setProperties(this.properties.mutable(inRefMap));
		}
		
		return phpObject;
	}
	
	public ByteString getByteString()
	{
		// There is no meaningful Byte String representation of an object
		return null;
	}	
	
	public void setProperties(PHPArrayImmutable array)
	{
		// Properties may only be filled in once, replacing the NULL placeholder.
		assert(this.properties==PHPArrayImmutable.NULL);
		this.properties=array;		
	}
}
