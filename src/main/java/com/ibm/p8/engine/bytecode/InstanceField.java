/*
 * Records a field's class, name and ASM descriptor together with its declaring class's internal
 * name, all fixed when constructed.
 */
package com.ibm.p8.engine.bytecode;

import org.objectweb.asm.Type;

public class InstanceField
{
	private final Class<?> type;
	private final String name;
	private final String  descriptor;
	private final String containerDescriptor;
	
	public InstanceField(Class<?> aType, String aName, String aContainerClassName)
	{
		this.type = aType;
		this.name = aName;
		// For example, int.class yields I.
		this.descriptor = Type.getType(type).getDescriptor();
		// The given name must already be in internal, slash-separated form, since this round trip
		// returns it as is.
		this.containerDescriptor = Type.getObjectType(aContainerClassName).getInternalName();
	}
	
	public Class<?> getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getDescriptor()
	{
		return descriptor;
	}

	
	public String getContainerDescriptor()
	{
		return containerDescriptor;
	}
	

}
