package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Functions;
import com.ibm.p8.engine.core.HandlingType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.CustomClassData;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.spl.exceptions.BadMethodCallException;
import com.ibm.p8.engine.library.spl.exceptions.InvalidArgumentException;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIMethod;

import java.util.logging.Logger;

/**
 * Common base for ArrayObject and ArrayIteratorSPL, providing the SPL methods and custom
 * handlers shared by both classes.
 * 
 *
 */
public abstract class ArrayObjectAbstract extends InternalPHPClassDescriptor
{
	/**
	 * Logger for P8 runtime
	 */
	private final static Logger LOGGER = P8LogManager._instance.getLogger(
			SAPIComponent.Extensions);

	/**
	 * Integer flag value denoting that the standard object properties are used when the
	 * properties of the object are requested.
	 *
	 */
	public final static int SPL_ARRAY_STD_PROP_LIST = 1;
	/**
	 * Integer flag value denoting that property access should be routed via the array access
	 * dimension functionality.
	 *
	 */
	public final static int SPL_ARRAY_ARRAY_AS_PROPS = 2;

	/**
	 * String defining the value stored in {@link ArrayObjectAbstract#stdPropList}
	 */
	private static final String STD_PROP_LIST = "STD_PROP_LIST";
	/**
	 * String defining the value stored in {@link ArrayObjectAbstract#arrayAsProps}
	 */
	private static final String ARRAY_AS_PROPS = "ARRAY_AS_PROPS";

	/**
	 * Javadoc copied from the super-type
	 * 
	 * @see InternalPHPClassDescriptor#onInstantiation(RuntimeInterpreter, PHPValue, Object)
	 */
	@Override
	public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject, Object userData)
	{
		// Every instance starts wrapping an empty array, with ArrayIteratorSPL as its iterator
		// class, before any constructor runs, so a constructor call with no arguments leaves a
		// usable object.
		PHPObject runtimeObject = instantiatedObject.castToObject();
		// First set-up the runtime object for instantiation
		runtimeObject.setObjectHandlers(ArrayObjectHandlers.getHandlers());
		// The custom data is attached last. getInternalArrayObject and the handlers raise a
		// FatalError for any object that lacks it.
		ArrayObjectInternalData internal = new ArrayObjectInternalData(instantiatedObject);
		// Wrap an empty array by default
		internal.setWrappedValue(PHPArray.createArray());
		// Set the default iterator class
		internal.setIteratorClass(runtime.getClasses().getPHPClass(ArrayIteratorSPL.PHP_CLASS_NAMESTRING));
		ObjectFacade.setCustomData(instantiatedObject, internal);
	}

	@XAPIClassConstant
	public static PHPPropertyDescriptor stdPropList = new PHPPropertyDescriptor(Visibility.PUBLIC, false, STD_PROP_LIST, PHPInteger
			.createInt(SPL_ARRAY_STD_PROP_LIST));

	@XAPIClassConstant
	public static PHPPropertyDescriptor arrayAsProps = new PHPPropertyDescriptor(Visibility.PUBLIC, false, ARRAY_AS_PROPS, PHPInteger
			.createInt(SPL_ARRAY_ARRAY_AS_PROPS));

	@XAPIMethod(name = "__construct")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 0, MaximumArguments = 3)
	public static void constructor(RuntimeContextStack runtime, int argsPassed)
	{
		final int ARG_VALUE_TO_WRAP = 0;
		final int ARG_FLAGS = 1;
		final int ARG_ITERATOR_CLASS = 2;
		int numArgs = runtime.countStackArguments();
		if (numArgs == 0)
		{
			// All arguments are optional; without any, the default empty array stays wrapped
			return;
		}

		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// While the arguments are parsed, type errors are turned into InvalidArgumentException.
		// The normal mode is restored straight afterwards, so later errors in this method are not
		// converted.
		interpreter.getErrorHandler().setErrorHandlingMode(HandlingType.Throw, InvalidArgumentException.PHP_CLASS_NAMESTRING);
		// One mandatory value, then an optional integer for the flags and an optional string for
		// the iterator class name.
		PHPValue[] args = runtime.parseStackArguments(numArgs, "Z|ls", false);
		interpreter.getErrorHandler().setErrorHandlingMode(HandlingType.Normal, null);

		// A null result means parsing failed. With the throw mode above, the exception is already
		// pending.
		if (args == null)
		{
			// Fail if some of the parameters are not of the right type
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		PHPValue valueToWrap = args[ARG_VALUE_TO_WRAP];
		switch (valueToWrap.getType())
		{
			case PHPTYPE_ARRAY:
				assert !valueToWrap.isRef();
				// A writable form of the array is stored, not the argument value itself.
				valueToWrap = valueToWrap.getWriteable();
				break;
			case PHPTYPE_OBJECT:
				// An object can only be wrapped if it yields a property table, because that table
				// serves as the element storage. The message names the rejected class, then this
				// object's class.
				if (ObjectFacade.getProperties(valueToWrap) == null)
				{
					Object[] inserts = new Object[]
						{
								ObjectFacade.getPHPClass(valueToWrap).getName(),
								ObjectFacade.getPHPClass(thisObject).getName() };
					String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.InvalidGetPropertiesHandler", inserts);
					ExceptionFacade.throwException(interpreter, InvalidArgumentException.PHP_CLASS_NAMESTRING, message, 0);
					return;
				}
				break;
			default:
				// Only arrays and objects can be wrapped
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.InvalidWrappedType", new Object[0]);
				ExceptionFacade.throwException(interpreter, InvalidArgumentException.PHP_CLASS_NAMESTRING, message, 0);
				return;
		}
		// This is reached only for an array or an object with properties. The other cases return
		// before anything is replaced.
		internal.setWrappedValue(valueToWrap);

		// Set flags, if specified
		if (args.length > ARG_FLAGS)
		{
			// Any bit pattern is accepted. Only the STD_PROP_LIST (1) and ARRAY_AS_PROPS (2) bits
			// are tested in the handlers.
			long flags = args[ARG_FLAGS].getInt();
			internal.setFlags(flags);
		}

		// Set iterator class, if specified
		if (args.length > ARG_ITERATOR_CLASS)
		{
			String iteratorClassName = args[ARG_ITERATOR_CLASS].getJavaString();
			Classes classes = interpreter.getClasses();
			NameString iteratorClassNameString = new NameString(iteratorClassName);
			PHPClass iteratorClass = null;
			// The class is checked for existence before the unchecked lookup, which is only used
			// on a name already known to be defined.
			if (classes.isClassDefined(iteratorClassNameString, true))
			{
				iteratorClass = classes.getPHPClassWithoutChecks(iteratorClassNameString);
			}
			// The class must derive from Iterator. Otherwise the previous iterator class stays in
			// place and an InvalidArgumentException names the class.
			if (iteratorClass != null && iteratorClass.isDerivedFrom(classes.getPHPClassWithoutChecks(Iterator.PHP_CLASS_NAMESTRING)))
			{
				internal.setIteratorClass(iteratorClass);
			} else
			{
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.InvalidIteratorType",
						new Object[]
							{ iteratorClassName });
				ExceptionFacade.throwException(interpreter, InvalidArgumentException.PHP_CLASS_NAMESTRING, message, 0);
			}
		}
		// No return follows the iterator-class error, so the rewind onto the new contents also
		// runs in that case.
		internal.rewind();
	}

	@XAPIMethod(name = "count")
	@XAPIForbidStaticCalls
	public static void count(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue thisObject = runtime.getThisObject();
		// This counts what the property handler returns: the standard properties or the property
		// map, depending on STD_PROP_LIST. Only entries visible from the calling scope are
		// counted, and an empty table gives 0.
		ArrayIterator propIterator = ObjectFacade.getProperties(thisObject).iterator();
		int counter = 0;
		while (propIterator.hasCurrent())
		{
			ArrayNode prop = propIterator.getCurrentNode();
			if (prop.isVisible(runtime.getInterpreter()))
			{
				++counter;
			}
			propIterator.next();
		}
		runtime.setStackReturnValue(PHPInteger.createInt(counter));
	}

	@XAPIMethod(name = "offsetExists")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1)
	public static void offsetExists(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "z", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		boolean exists = internal.keyExists(runtime.getInterpreter(), args[0]);
		runtime.setStackReturnValue(PHPBoolean.createBool(exists));
	}

	@XAPIMethod(name = "offsetGet")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1)
	public static void offsetGet(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "z", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		PHPValue element = internal.get(runtime.getInterpreter(), args[0], false, false, true);
		runtime.setStackReturnValue(element);
	}

	@XAPIMethod(name = "offsetSet")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 2, MaximumArguments = 2)
	public static void offsetSet(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "zz", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		PHPValue key = args[0];
		// A null key appends. For example, if the wrapped array's integer keys are 0 and 1, the
		// value lands at 2.
		if (args[0].getType() == PHPValue.Types.PHPTYPE_NULL)
		{
			// If the key is NULL, then use the next index of the wrapped array
			key = PHPInteger.createInt(internal.getPHPArray().getNextIndex());
		}
		internal.assignValue(runtime.getInterpreter(), key, args[1]);
	}

	@XAPIMethod(name = "offsetUnset")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1)
	public static void offsetUnset(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "z", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);

		internal.removeElement(runtime.getInterpreter(), args[0]);
		// The iteration position is reset after removal so it is not left on the removed element.
		internal.rewind();
	}

	public static ArrayObjectInternalData getInternalArrayObject(PHPValue value)
	{
		CustomClassData customData = ObjectFacade.getCustomData(value);
		if (!(customData instanceof ArrayObjectInternalData))
		{
			// Message id 3126 is logged at SEVERE before the FatalError is thrown.
			if (LOGGER.isLoggable(SAPILevel.SEVERE))
			{
				LOGGER.log(SAPILevel.SEVERE, "3126");
			}
			throw new FatalError("Tried to get an InternalArrayObject from a PHPObject that instead contains " + (customData == null
					? "null"
					: customData.getClass().getName()));
		}
		return (ArrayObjectInternalData) customData;
	}

	@XAPIMethod(name = "append")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1)
	public static void append(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "z", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// 'Append' should raise the correct error if the wrapped value is an object
		PHPValue val = internal.getDataContainer();
		// Appending to a wrapped object raises a RecoverableError, and nothing is appended even if
		// raiseError comes back.
		if (val.getType() == PHPValue.Types.PHPTYPE_OBJECT)
		{
			ErrorService errorService = runtime.getRuntimeServices().getErrorService();
			errorService.raiseError(XAPIErrorType.RecoverableError, null, "Array.ArrayIteratorAppend", new Object[] {});
			return;
		}

		// Perform the requested functionality
		internal.append(runtime.getInterpreter(), args[0]);
	}

	@XAPIMethod(name = "getFlags")
	@XAPIForbidStaticCalls
	public static void getFlags(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		PHPValue flags = PHPInteger.createInt(internal.getFlags());
		runtime.setStackReturnValue(flags);
	}

	@XAPIMethod(name = "setFlags")
	@XAPIForbidStaticCalls
	@XAPIArguments(MandatoryArguments = 1, MaximumArguments = 1)
	public static void setFlags(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "l", false);
		if (args == null)
		{
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		internal.setFlags(args[0].getInt());
	}

	@XAPIMethod(name = "getArrayCopy")
	@XAPIForbidStaticCalls
	public static void getArrayCopy(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// A clone is returned so that changes made by the caller do not reach the wrapped value.
		PHPValue arrayCopy = internal.getPHPArray().clone();
		runtime.setStackReturnValue(arrayCopy);
	}

	@XAPIMethod(name = "exchangeArray")
	@XAPIForbidStaticCalls
	public static void exchangeArray(RuntimeContextStack runtime, int argsPassed)
	{
		PHPValue thisObject = runtime.getThisObject();
		// Return the previous copy of the wrapped value as a copy
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// The previous contents are placed as the return value before the argument is parsed. They
		// are returned even if parsing fails or the new value is rejected.
		PHPValue arrayCopy = internal.getPHPArray().clone();
		runtime.setStackReturnValue(arrayCopy);

		PHPValue[] args = runtime.parseStackArguments(argsPassed, "Z", false);
		if (args == null)
		{
			return;
		}

		PHPValue newValue = args[0];
		// Check whether the passed value is of a permitted type
		switch (newValue.getType())
		{
			case PHPTYPE_ARRAY:
			case PHPTYPE_OBJECT:
				// An object is accepted here without the property-table check the constructor
				// applies.
				internal.setWrappedValue(newValue);
				internal.rewind();
				break;

			default:
				// Only arrays and objects can be wrapped
				RuntimeInterpreter interpreter = runtime.getInterpreter();
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.InvalidWrappedType", new Object[0]);
				ExceptionFacade.throwException(interpreter, InvalidArgumentException.PHP_CLASS_NAMESTRING, message, 0);
				return;
		}
	}

	@XAPIMethod(name = "asort")
	@XAPIForbidStaticCalls
	public static void asort(RuntimeContextStack runtime, int argsPassed)
	{
		// The sort functions below reuse the script-level array functions on the wrapped array.
		// Only the u* variants take the comparison callback argument.
		callArrayFunction(runtime, "asort", false);
	}

	@XAPIMethod(name = "ksort")
	@XAPIForbidStaticCalls
	public static void ksort(RuntimeContextStack runtime, int argsPassed)
	{
		callArrayFunction(runtime, "ksort", false);
	}

	@XAPIMethod(name = "natsort")
	@XAPIForbidStaticCalls
	public static void natsort(RuntimeContextStack runtime, int argsPassed)
	{
		callArrayFunction(runtime, "natsort", false);
	}

	@XAPIMethod(name = "natcasesort")
	@XAPIForbidStaticCalls
	public static void natcasesort(RuntimeContextStack runtime, int argsPassed)
	{
		callArrayFunction(runtime, "natcasesort", false);
	}

	@XAPIMethod(name = "uasort")
	@XAPIForbidStaticCalls
	public static void uasort(RuntimeContextStack runtime, int argsPassed)
	{
		callArrayFunction(runtime, "uasort", true);
	}

	@XAPIMethod(name = "uksort")
	@XAPIForbidStaticCalls
	public static void uksort(RuntimeContextStack runtime, int argsPassed)
	{
		callArrayFunction(runtime, "uksort", true);
	}

	/**
	 * Helper method for calling standard array functions on the PHPArray wrapped by this object
	 * 
	 * @param runtime
	 * @param functionName
	 *            the name of the function to call
	 * @param useArg
	 *            whether the single method argument is passed on to the function
	 * @return the result of the function, or null if the arguments were invalid
	 */
	private static PHPValue callArrayFunction(RuntimeContextStack runtime, String functionName, boolean useArg)
	{
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		PHPValue array = internal.getPHPArray();
		/*
		 * Load the php function that will perform the requested action
		 */
		Functions functions = runtime.getInterpreter().getFunctions();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Invocable function = functions.lookupScriptFunction(new NameString(functionName));

		/*
		 * Simulate execution of the php function, doing parameter passing appropriately
		 */

		// If the function we are calling expects its parameter by reference, make sure
		// that the array we pass to it will not be treated as 'const' by the function
		if (function.getParameterPassSemantics(0) != XAPIPassSemantics.ByValue)
		{
			/*
			 * If the array is not passed by reference, then new reference can be created out of it
			 * and then incremented to make sure that the function does not consider it const
			 */
			if (!array.isRef())
			{
				// One existing reference count is dropped and the new reference is incremented, so
				// the function sees a referenced, writable array rather than a shared value it
				// would treat as const.
				if (array.getReferences() > 0)
				{
					array.decReferences();
				}
				array = array.newReference();
				array.incReferences();
			}
		}

		PHPValue[] args;
		if (useArg)
		{
			// The argument count is checked with countStackArguments rather than argsPassed.
			// Anything other than exactly one argument gives a BadMethodCallException and a null
			// result, after the reference adjustment above has already happened.
			PHPValue[] methodArgs = runtime.parseStackArguments(runtime.countStackArguments(), "z", true);

			// Must be exactly 1 argument for this to be a valid call
			if (runtime.countStackArguments() != 1 || methodArgs == null)
			{
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.ExactlyOneArg", null);
				ExceptionFacade.throwException(interpreter, BadMethodCallException.PHP_CLASS_NAMESTRING, message, 0);
				return null;
			}
			args = new PHPValue[]
				{ array, methodArgs[0] };
		} else
		{
			args = new PHPValue[]
				{ array };
		}
		// The called function's per-parameter pass semantics are applied to the assembled
		// arguments before execution.
		ArgumentSemantics.passSemantics(function, args);

		// Perform the action

		PHPValue retval = function.getExecutable(interpreter).executeFunction(interpreter, args);

		// Pass the function's result on as the return value of the method
		runtime.setStackReturnValue(retval);
		return retval;
	}
}
