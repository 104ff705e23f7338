package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.StandardObjectHandlersProxy;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.PHPPropertyref;

/**
 * Standard object handlers overridden to provide the functionality needed by
 * {@link ArrayObject} objects.
 * 
 */
public class ArrayObjectHandlers extends StandardObjectHandlersProxy
{
	/**
	 * A single stateless instance is shared by every ArrayObject and ArrayIterator. All per-object
	 * state lives in ArrayObjectInternalData.
	 */
	private static ArrayObjectHandlers singleton = new ArrayObjectHandlers();

	private ArrayObjectHandlers()
	{
	}

	public static ArrayObjectHandlers getHandlers()
	{
		return singleton;
	}

	/**
	 * Returns the standard object properties when the STD_PROP_LIST flag is set, otherwise the
	 * property map maintained for the ArrayObject.
	 * 
	 * @see com.ibm.p8.engine.core.object.StandardObjectHandlersProxy#getProperties(com.ibm.p8.engine
	 *      .core.types.PHPValue)
	 */
	@Override
	public PHPArray getProperties(PHPValue object)
	{
		ArrayObjectInternalData internal = ArrayObject.getInternalArrayObject(object);
		// Bit test on the flags. For example, flags 3 has both bits set and takes this branch.
		if ((internal.getFlags() & ArrayObjectAbstract.SPL_ARRAY_STD_PROP_LIST) != 0)
		{
			// Get the actual PHPObject properties if the STD_PROP_LIST flag is set
			return object.castToObject().getProperties();
		} else
		{
			// Otherwise return an array of the properties maintained by this class
			return internal.getPropertyMap();
		}
	}

	/**
	 * Override seeks to create a clone of the {@link ArrayObject} that is separated from the
	 * original object in its properties, wrapped value, flags and iterator class.
	 * 
	 * @see com.ibm.p8.engine.core.object.StandardObjectHandlersProxy#cloneObj(com.ibm.p8.engine.core
	 *      .RuntimeInterpreter,
	 *      com.ibm.p8.engine.core.types.PHPObject)
	 */
	@Override
	public PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject valueToClone)
	{
		assert (ObjectFacade.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), valueToClone, ArrayObject.PHP_CLASS_NAMESTRING) || ObjectFacade
				.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), valueToClone, ArrayIteratorSPL.PHP_CLASS_NAMESTRING)) : "Tried to clone non-ArrayObject/ArrayIterator using ArrayObject clone handler";
		// ArrayIterator objects are not deep-cloned here: the clone is a new object with its own
		// position that shares the original's storage.
		boolean sharesStorage = ObjectFacade.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), valueToClone, ArrayIteratorSPL.PHP_CLASS_NAMESTRING);
		// Create a clone that can then be separated from the source object, first find the object
		// being cloned
		PHPObject objectToClone = valueToClone.castToObject();
		PHPClass classOfObjectToClone = objectToClone.getPHPClass();

		// Create a new object of the same type
		PHPValue clonedValue = classOfObjectToClone.createInstance();
		// Get an object facade to the new object
		PHPObject clonedObject = clonedValue.castToObject();
		// Replicate the properties of the original object on the clone object
		PHPArray propertiesToClone = objectToClone.getProperties();
		// Properties are copied before __clone runs, so __clone sees the copied properties.
		PHPArray clonedProperties = propertiesToClone.clone();
		clonedObject.setProperties(clonedProperties);

		// Then set the ArrayObject specific features
		ArrayObjectInternalData internalDataToClone = (ArrayObjectInternalData) objectToClone.getCustomData();
		// This relies on createInstance having attached ArrayObjectInternalData to the new
		// instance.
		ArrayObjectInternalData clonedInternalData = (ArrayObjectInternalData) clonedObject.getCustomData();
		// The flags, iterator class and wrapped value are set before __clone, so __clone sees
		// them and may change them.
		clonedInternalData.setFlags(internalDataToClone.getFlags());
		clonedInternalData.setIteratorClass(internalDataToClone.getIteratorClass());
		clonedInternalData.setWrappedValue(sharesStorage ? valueToClone : internalDataToClone.cloneDataContainer(runtime));

		// Invoke the __clone() magic method of the cloned object, if one is defined
		if (classOfObjectToClone.hasMagicMethod(MagicMethodInfo.CLONE))
		{
			clonedObject.invokeClone(runtime);
		}

		return clonedValue;
	}

	@Override
	public boolean hasProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName, ObjectHandlers.CheckType checkType)
	{
		if (isDimensionAccessRequired(runtime, object, propName))
		{
			// Use the hasDimension implementation for ArrayObjects with the
			// ARRAY_AS_PROPS flag set
			return ArrayObjectHandlers.this.hasDimension(runtime, object, ArrayKey.getBoxedKey(propName.getName()), checkType == ObjectHandlers.CheckType.EnsureTrue);
		} else
		{
			return super.hasProperty(runtime, object, propName, checkType);
		}
	}

	@Override
	public PHPValue readProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, boolean createPropertyIfNone, boolean verboseError, boolean requireWritable)
	{
		if (isDimensionAccessRequired(runtime, object, propName))
		{
			// Use the readDimension implementation for ArrayObjects with the
			// ARRAY_AS_PROPS flag set
			return readDimension(runtime, object, ArrayKey.getBoxedKey(propName.getName()), requireWritable);
		} else
		{
			return super.readProperty(runtime, propName, object, createPropertyIfNone, verboseError, requireWritable);
		}
	}

	@Override
	public void writeProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, PHPValue valueToAssign)
	{
		if (isDimensionAccessRequired(runtime, object, propName))
		{
			// Use the writeDimension implementation for ArrayObjects with the
			// ARRAY_AS_PROPS flag set
			writeDimension(runtime, object, ArrayKey.getBoxedKey2(propName.getName()), valueToAssign);
		} else
		{
			super.writeProperty(runtime, propName, object, valueToAssign);
		}
	}

	@Override
	public void writePropertyReference(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, PHPValue valueToAssign)
	{
		if (isDimensionAccessRequired(runtime, object, propName))
		{
			// Use the writeDimension implementation for ArrayObjects with the
			// ARRAY_AS_PROPS flag set
			writeDimension(runtime, object, ArrayKey.getBoxedKey2(propName.getName()), valueToAssign);
		} else
		{
			super.writePropertyReference(runtime, propName, object, valueToAssign);
		}
	}

	@Override
	public void unsetProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName)
	{
		if (isDimensionAccessRequired(runtime, object, propName))
		{
			// Use the unsetDimension implementation for ArrayObjects with the
			// ARRAY_AS_PROPS flag set
			unsetDimension(runtime, object, ArrayKey.getBoxedKey(propName.getName()));
		} else
		{
			super.unsetProperty(runtime, object, propName);
		}
	}

	/**
	 * Utility method that identifies whether array access dimension access should be used instead
	 * of property access for the specific property name and ArrayObject passed over.
	 * 
	 * @param runtime
	 *            being used when this method is called
	 * @param object
	 *            the object being manipulated
	 * @param propName
	 *            the name of the property being accessed
	 * @return true if the ARRAY_AS_PROPS flag is set and no such standard property exists
	 */
	private boolean isDimensionAccessRequired(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName)
	{
		ArrayObjectInternalData internal = ArrayObject.getInternalArrayObject(object);
		// Declared or existing standard properties always win. With ARRAY_AS_PROPS set, $o->foo
		// reads property foo if it exists, and otherwise reads $o['foo'].
		return ((internal.getFlags() & ArrayObjectAbstract.SPL_ARRAY_ARRAY_AS_PROPS) != 0)
				&& !super.hasProperty(runtime, object, propName, ObjectHandlers.CheckType.Exists);
	}
}
