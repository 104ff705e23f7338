package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;

import java.util.HashMap;

/**
 * Dedicated map implementation for class constants
 */
public class PHPConstantMap extends PHPPropertyDescriptorMap
{
	
	/**
	 * Constructor
	 * @param inOwningClass the class owning these constants
	 */
	PHPConstantMap(PHPClass inOwningClass)
	{
		super(inOwningClass);
	}

	/**
	 * Constructor of a deep copy of a constant map
	 * 
	 * @param phpClass the class this property map belongs to.
	 * @param constants the constant map to be copied.
	 * @param oldToNewProperties table with information on props that have been copied
	 */
	public PHPConstantMap(PHPClass phpClass, PHPConstantMap constants, HashMap<PHPPropertyDescriptor, PHPPropertyDescriptor> oldToNewProperties)
	{
		super(phpClass, constants, oldToNewProperties);
	}

	@Override
	public void add(PHPPropertyDescriptor descriptor)
	{
		// Class constants are always public.
		assert (descriptor.getVisibility() == Visibility.PUBLIC);
		super.add(descriptor);
	}
	
	@Override
	public void inherit(RuntimeInterpreter runtime, PHPPropertyDescriptorMap sourceMap)
	{
		for (PHPPropertyDescriptor inherited : sourceMap)
		{
			// A constant already present keeps the local definition. Only absent names are added
			// from the source map.
			if (this.contains(inherited.getName()))
			{
				PHPPropertyDescriptor override = getWithoutChecks(inherited.getName());
				PHPClass inheritClass = inherited.getDeclaringPHPClass();
				PHPClass overrideClass = override.getDeclaringPHPClass();
				
				// The same declaring class on both sides means one constant reached by two paths,
				// which is allowed. Redefining a constant inherited from an interface is an error.
				// The return then stops processing the remaining constants.
				if (inheritClass != overrideClass)
				{
					if (inheritClass.getType() == PHPClass.PHPClassType.INTERFACE)
					{
						Object[] inserts = {inherited.getName().getJavaString(runtime), inheritClass.getName()};
						runtime.raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.CannotReinheritConstant", inserts, this.getOwningClass().getFileName(), this.getOwningClass().getStartLineNumber());
						return;
					}
				}
			}
			else
			{
				this.add(inherited);
			}
		}
	}
	
}
