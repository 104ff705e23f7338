package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.spl.ArrayAccess;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * This is a basic object handlers class that is used by type objects that do
 * not provide their own implementation of the object handlers. This
 * implementation ensures the default object semantics are applied.
 */
public class StandardObjectHandlers implements ObjectHandlers {
	private static final Logger LOGGER = P8LogManager._instance
			.getLogger(SAPIComponent.Runtime);

	/**
	 * Created eagerly. The class keeps no per-object state, so one instance serves every object
	 * that uses the default handlers.
	 */
	private static StandardObjectHandlers singleton = new StandardObjectHandlers();

	private StandardObjectHandlers() {
		/* Singleton; obtain the instance through getHandlers() */
	}

	public static StandardObjectHandlers getHandlers() {
		return singleton;
	}

	/**
	 * Helper method to check for a content that is PHP object
	 */
	public static PHPObject validateAndGetContent(PHPValue objectContainer) {
		// Never returns null. A non-object is logged at SEVERE, only when that level is loggable,
		// and then a FatalError is thrown.
		if (objectContainer.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
			return objectContainer.castToObject();
		}
		if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
			Object[] inserts = { objectContainer };
			LOGGER.log(SAPILevel.SEVERE, "3002", inserts);
		}
		throw new FatalError("Trying to get object handler on non-object: "
				+ objectContainer);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPValue castObject(RuntimeInterpreter runtime, PHPValue object,
			PHPValue.Types type) {
		PHPValue result;
		// Conversions: string uses __toString when present. Boolean is always true. Int and double
		// are always 1, with an E_NOTICE message when that level is active. Any other target type
		// returns the object unchanged.
		switch (type) {
		case PHPTYPE_STRING: {
			PHPObject internalObject = validateAndGetContent(object);

			if (internalObject.hasMagicMethod(MagicMethodInfo.TOSTRING)) {
				result = internalObject.invokeToString(runtime);
			} else {
				// Without __toString the caller gets the object itself back, not a string.
				result = object;
			}
			break;
		}
		case PHPTYPE_BOOLEAN:
			result = PHPBoolean.createBool(true);
			break;
		case PHPTYPE_INT:
			if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
				runtime.raiseExecError(ErrorType.E_NOTICE,
						null, "Object.Conversion",
						new Object[] { ObjectFacade.getPHPClass(object).getName(), "int" });
			}
			result = PHPInteger.createInt(1L);
			break;
		case PHPTYPE_DOUBLE:
			if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
				runtime.raiseExecError(ErrorType.E_NOTICE,
						null, "Object.Conversion",
						new Object[] { ObjectFacade.getPHPClass(object).getName(), "double" });
			}
			result = PHPDouble.createDouble(1.0);
			break;
		default:
			result = object;
		}
		return result;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public boolean hasCastHandler(PHPValue object) {
		// Always true, so castObject is used for every conversion of such objects.
		return true;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public int compareObjects(PHPValue val1, PHPValue val2) {
		/*
		 * If the objects stored in these values are not of the same class then
		 * they cannot be identical
		 */
		PHPClass obj1Class = ObjectFacade.getPHPClass(val1);
		PHPClass obj2Class = ObjectFacade.getPHPClass(val2);
		// Classes are compared by reference. Objects of different classes return 1 without looking
		// at their properties.
		if (obj1Class != obj2Class) {
			return 1;
		}

		/*
		 * If they are the same class, then compare their members, first
		 * retrieve the PHPObjects
		 */
		PHPObject obj1 = validateAndGetContent(val1);
		PHPObject obj2 = validateAndGetContent(val2);

		/*
		 * Retrieve the properties of the PHPObjects
		 */
		PHPArray props1 = obj1.getProperties();
		PHPArray props2 = obj2.getProperties();

		// Same class: the result is whatever compareEquals gives for the two property arrays.
		return props1.compareEquals(props2);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPClass getClassEntry(PHPValue object) {
		/*
		 * Cast to PHPObject and get the class
		 */
		PHPObject internalObject = validateAndGetContent(object);
		return internalObject.getPHPClass();
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public String getClassName(RuntimeInterpreter runtime, PHPValue object,
			boolean parent) {
		PHPObject internalObject = validateAndGetContent(object);
		if (parent) {
			// With parent set, the superclass name is returned instead of the object's own class
			// name.
			return internalObject.getPHPSuperClass().getName().mixedCase();
		}
		return internalObject.getPHPClass().getName().mixedCase();
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPMethod getConstructor(RuntimeInterpreter runtime, PHPValue object) {
		PHPObject internalObject = validateAndGetContent(object);
		return internalObject.getPHPClass().getVisibleConstructor(runtime);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public XAPIMethodImpl getMethod(RuntimeInterpreter runtime, PHPValue instance,
			NameString methodName, boolean assertVisible) {
		PHPClass instanceClass = validateAndGetContent(instance).getPHPClass();
		PHPMethod methodToCall = instanceClass.getMethod(runtime, methodName);
		// __call is used both when the method is missing and when it exists but is not visible. On
		// that path assertVisible is never applied.
		if ((methodToCall == null || !methodToCall.isVisible(runtime))
				&& instanceClass.hasMagicMethod(MagicMethodInfo.CALL)) {
			methodToCall = instanceClass
					.getMethodWithoutChecks(MagicMethodInfo.CALL.getName());
			return new XAPIMethodImpl(runtime, methodToCall,
					InvocableStackEntry.ImplicitCallType.__Call, methodName);
		}
		// Null is returned only when there is neither a method of that name nor a __call.
		if (methodToCall == null) {
			return null;
		}
		if (assertVisible) {
			methodToCall.assertVisible(runtime);
		}
		return new XAPIMethodImpl(runtime, methodToCall);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPArray getProperties(PHPValue object) {
		PHPObject internalObject = validateAndGetContent(object);
		return internalObject.getProperties();
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public boolean hasProperty(RuntimeInterpreter runtime, PHPValue object,
			PHPPropertyref propName, CheckType checkType) {
		PHPObject internalObject = validateAndGetContent(object);
		ArrayNode prop = internalObject.getProperty(runtime, propName);
		boolean isPropAccessible = (prop != null) ? prop.isVisible(runtime) : false;

		// CheckType.Exists never consults __isset, so for Exists an inaccessible property always
		// ends in false. The GUARD check lets __isset test the same name without calling itself
		// again.
		if (!isPropAccessible
				&& (checkType != CheckType.Exists)
				&& internalObject.hasMagicMethod(MagicMethodInfo.ISSET)
				&& ! internalObject.isGuarded(PHPObject.GuardType.ISSET, propName)) {
			PHPValue rvalue = internalObject.invokeIssetter(runtime, propName);
			boolean isetterRetVal = rvalue.getBoolean();

			// With EnsureTrue and a true __isset, the truthiness of __get decides, unless __get is
			// absent or guarded for this name. In that case the __isset result stands.
			if (checkType == CheckType.EnsureTrue && isetterRetVal
					&& internalObject.hasMagicMethod(MagicMethodInfo.GET)
					&& ! internalObject.isGuarded(PHPObject.GuardType.GET, propName)) {
				PHPValue propValue = internalObject.invokeGetter(runtime,
						propName);
				return propValue.getBoolean();
			}

			return isetterRetVal;
		}

		if (isPropAccessible) {
			if (checkType == CheckType.EnsureTrue) {
				return prop.getValue().getBoolean();
			}

			if (checkType == CheckType.Exists) {
				return true;
			}

			// For the remaining check types, a visible property counts as set only when its value
			// is not null.
			return (prop.getValue().getType() != PHPValue.Types.PHPTYPE_NULL);
		}
		return false;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPValue readProperty(RuntimeInterpreter runtime, PHPPropertyref propName,
			PHPValue object, boolean createIfNone, boolean verboseError,
			boolean requireWritable) {
		PHPObject internalObject = validateAndGetContent(object);
		// beWritable comes before the property lookup, so the node found is looked up after that
		// call rather than before it.
		if (requireWritable) {
			internalObject.beWritable();
		}
		ArrayNode prop = internalObject.getProperty(runtime, propName);
		boolean isPropAccessible = (prop != null) ? prop.isVisible(runtime) : false;

		/* If there is no property in the class that equals the given string based on
		 * similar visibility requirements, attempt to invoke the __get magic method
		 */
		if (!isPropAccessible 
				&& internalObject.hasMagicMethod(MagicMethodInfo.GET)
				&& ! internalObject.isGuarded(PHPObject.GuardType.GET, propName)) {
			return internalObject.invokeGetter(runtime, propName);
		}

		/* Compat mode compatible trace message and custom visibility error message */
		PHPClass phpClass = internalObject.getPHPClass();
		// An inaccessible name that matches a visible static property only gets an E_STRICT
		// message. Execution then carries on as for an instance property, which may be read,
		// created or rejected below. A static property that is not visible raises its own access
		// error instead.
		if (!isPropAccessible) {
			/* Is this a static property? */
			PHPPropertyDescriptor staticProp = phpClass.getStaticPropertyDescriptors()
					.getWithoutChecks(propName);
			if ((staticProp != null) && (staticProp.isVisible(runtime))) {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
					Object[] inserts = { phpClass.getName(),
							propName.getName().getJavaString(runtime) };

					runtime.raiseExecError(ErrorType.E_STRICT,
							null, "Object.StaticPropertyAsNonStatic",
							inserts);
				}
			} else if (staticProp != null) { // visibility error
				staticProp.raiseAccessError(runtime);
				// raiseAccessError is expected not to return. The return only matters when it does
				// and assertions are disabled.
				assert false : "Should not continue past access error.";
				return null;
			}
		}
		// The notice needs both verboseError and E_NOTICE to be active. Without createIfNone the
		// result is PHPNull.NULL; otherwise an empty property is added and its value returned.
		if (prop == null) {
			/*
			 * The given property does not exist: raises a notice and
			 * creates the property if createIfNone
			 */
			if (verboseError && runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
				Object[] inserts = { phpClass.getName(),
						propName.getName().getJavaString(runtime) };

				runtime.raiseExecError(ErrorType.E_NOTICE,
						null, "Object.UndefinedProperty",
						inserts);
			}
			if (!createIfNone) {
				return PHPNull.NULL;
			}
			prop = internalObject.addProperty(propName, runtime);
		} else if (!isPropAccessible) { // visibility error
			prop.raiseAccessError(runtime);
			assert false : "Should not continue past access error.";
			return null;
		}
		// Writable callers get the value through getWritableValue, others through getValue, from
		// the same node.
		if (requireWritable) {
			return prop.getWritableValue();
		}
		return prop.getValue();
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public void unsetProperty(RuntimeInterpreter runtime, PHPValue object,
			PHPPropertyref propName) {
		PHPObject internalObject = validateAndGetContent(object);
		internalObject.beWritable();
		ArrayNode prop = internalObject.getProperty(runtime, propName);
		boolean isPropAccessible = (prop != null) ? prop.isVisible(runtime) : false;

		/* If there is no property in the class that equals the given string based on
		 * similar visibility requirements, attempt to invoke the __unset magic method
		 */
		if (!isPropAccessible 
				&& internalObject.hasMagicMethod(MagicMethodInfo.UNSET)
				&& ! internalObject.isGuarded(PHPObject.GuardType.UNSET, propName)) {
			internalObject.invokeUnsetter(runtime, propName);
			return;
		}

		/* Compat mode compatible trace message and custom visibility error message */
		if (!isPropAccessible) {
			/* Is this a static property? */
			PHPClass phpClass = internalObject.getPHPClass();
			PHPPropertyDescriptor staticProp = phpClass.getStaticPropertyDescriptors()
					.getWithoutChecks(propName);
			if ((staticProp != null) && (staticProp.isVisible(runtime))) {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
					Object[] inserts = { phpClass.getName(),
							propName.getName().getJavaString(runtime) };

					runtime.raiseExecError(ErrorType.E_STRICT,
							null, "Object.StaticPropertyAsNonStatic",
							inserts);
				}
			} else if (staticProp != null) { // visibility error
				staticProp.raiseAccessError(runtime);
				assert false : "Should not continue past access error.";
				return;
			}
		}
		// Unsetting a property that does not exist is silent: no notice and no change.
		if (prop == null) {
			return;
		}
		if (!isPropAccessible) { // visibility error
			prop.raiseAccessError(runtime);
		} else {
			internalObject.unsetProperty(prop);
		}
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public void writeProperty(RuntimeInterpreter runtime, PHPPropertyref propName,
			PHPValue object, PHPValue valueToAssign) {
		PHPObject internalObject = validateAndGetContent(object);
		internalObject.beWritable();
		ArrayNode prop = internalObject.getProperty(runtime, propName);
		boolean isPropAccessible = (prop != null) ? prop.isVisible(runtime) : false;

		/* If there is no property in the class that equals the given string based on
		 * similar visibility requirements, attempt to invoke the __set magic method
		 */
		if (!isPropAccessible 
				&& internalObject.hasMagicMethod(MagicMethodInfo.SET)
				&& ! internalObject.isGuarded(PHPObject.GuardType.SET, propName)) {
			internalObject.invokeSetter(runtime, propName, valueToAssign);
			return;
		}

		/* Compat mode compatible trace message and custom visibility error message */
		PHPClass phpClass;
		if (!isPropAccessible) {
			phpClass = internalObject.getPHPClass();
			PHPPropertyDescriptor staticProp = phpClass.getStaticPropertyDescriptors()
					.getWithoutChecks(propName);
			if ((staticProp != null) && (staticProp.isVisible(runtime))) {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
					Object[] inserts = { phpClass.getName(),
							propName.getName().getJavaString(runtime) };

					runtime.raiseExecError(ErrorType.E_STRICT,
							null, "Object.StaticPropertyAsNonStatic",
							inserts);
				}
			} else if (staticProp != null) { // visibility error
				staticProp.raiseAccessError(runtime);
				assert false : "Should not continue past access error.";
				return;
			}
		}
		// Unlike readProperty, writing a missing property creates it without any notice.
		if (prop == null) {
			prop = internalObject.addProperty(propName, runtime);
		} else if (!isPropAccessible) { // visibility error
			prop.raiseAccessError(runtime);
		}
		prop.putValue(valueToAssign);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public void writePropertyReference(RuntimeInterpreter runtime,
			PHPPropertyref propName, PHPValue object, PHPValue valueToAssign) {
		/*
		 * Fails if the PHPValue object is not a PHPObject.
		 */
		PHPObject internalObject = validateAndGetContent(object);
		internalObject.beWritable();
		ArrayNode prop = internalObject.getProperty(runtime, propName);
		boolean isPropAccessible = (prop != null) ? prop.isVisible(runtime) : false;
		// This test is the negation of the __get condition used by the other handlers: a visible
		// property, no __get, or an active GET guard for this name all take the direct reference
		// path below. Only otherwise is __get consulted, and that path always ends in an error.
		if ((prop != null && prop.isVisible(runtime))
				|| !internalObject.hasMagicMethod(MagicMethodInfo.GET)
				|| internalObject.isGuarded(PHPObject.GuardType.GET, propName)) {
			/* Compat mode compatible trace message and custom visibility error message */
			if (!isPropAccessible) { // visibility error
				/* Is this a static property? */
				PHPClass phpClass = internalObject.getPHPClass();
				PHPPropertyDescriptor staticProp = phpClass.getStaticPropertyDescriptors()
						.getWithoutChecks(propName);
				if ((staticProp != null) && (staticProp.isVisible(runtime))) {
					if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
						Object[] inserts = {
								phpClass.getName(),
								propName.getName().getJavaString(runtime) };

						runtime.raiseExecError(
								ErrorType.E_STRICT, null,
								"Object.StaticPropertyAsNonStatic",
								inserts);
					}
				} else if (staticProp != null) { // visibility error
					staticProp.raiseAccessError(runtime);
					assert false : "Should not continue past access error.";
					return;
				}
			}
			if (prop == null) {
				prop = internalObject.addProperty(propName, runtime);
			} else {
				if (!isPropAccessible) {
					prop.raiseAccessError(runtime);
				}
			}
			prop.putReference(valueToAssign);
			return;
		}
		// __get runs before the assignment is rejected, so any side effects of __get have already
		// happened when the E_ERROR is raised.
		PHPValue value = internalObject.invokeGetter(runtime, propName);
		/*
		 * The value returned from the __get method is not passed by reference,
		 * raise a notice
		 */
		if (!value.isEffectiveReference()) {
			Object[] inserts = {
					internalObject.getPHPClass().getName(),
					propName.getName().getJavaString(runtime) };

			runtime.raiseExecError(
					ErrorType.E_NOTICE, null,
					"Object.PropertyModificationHasNoEffect", inserts);
		}

		// Raised whether or not __get returned a reference; the E_NOTICE above comes first
		// only when it did not.
		runtime.raiseExecError(ErrorType.E_ERROR, null,
				"Object.OverloadedReferenceAssignment", null);
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public long countElements(RuntimeInterpreter runtime, PHPValue object) {
		/*
		 * Always reports a single element.
		 */
		return 1L;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPValue get(RuntimeInterpreter runtime, PHPValue object) {
		return null;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public void set(RuntimeInterpreter runtime, PHPValue oldObject,
			PHPValue newObject) {
		return;
	}

	/**
	 * Stub method
	 */
	public int callMethod(RuntimeInterpreter runtime, PHPValue object, NameString methodName,
			int numArgs) {
		/* not implemented */
		return 0;
	}

	/**
	 * Stub method
	 */
	public void getPropertyPtrPtr() {
		/* not implemented */
	}

	/**
	 * Stub method
	 */
	public void addRef(RuntimeInterpreter runtime, PHPValue object) {
		/* not implemented */
	}

	/**
	 * Stub method
	 */
	public void delRef(RuntimeInterpreter runtime, PHPValue object) {
		/* not implemented */
	}

	/**
	 * Stub method
	 */
	public boolean hasGetHandler(PHPValue object) {
		// Always false, paired with get returning null.
		return false;
	}

	/**
	 * For details of how this method is used see ObjectHandlers.
	 */
	public PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject objectToClone) {
		/* Check that the clone method is visible if it exists */
		PHPClass classOfClonedObject = ObjectFacade.getPHPClass(objectToClone);
		// The visibility of __clone is checked before any instance is created, so the E_ERROR
		// comes before allocation.
		if (classOfClonedObject.hasMagicMethod(MagicMethodInfo.CLONE)) {
			PHPMethod cloneMagicMethod = classOfClonedObject
					.getMagicMethod(MagicMethodInfo.CLONE);
			if (!cloneMagicMethod.isVisible(runtime)) {
				Object[] inserts = { cloneMagicMethod.getVisibility().toString(),
						classOfClonedObject.getName(),
						runtime.getActiveClass()[0] };

				runtime.raiseExecError(ErrorType.E_ERROR, null,
						"Object.invisibleClone", inserts);
			}
		}

		PHPObject internalObjectToClone = validateAndGetContent(objectToClone);
		PHPClass classOfObjectToClone = internalObjectToClone.getPHPClass();
		// A fresh instance of the same class is created, and its properties are then replaced
		// wholesale by the by-value copy below.
		PHPValue clonedObject = classOfObjectToClone.createInstance();
		PHPObject internalClonedObject = validateAndGetContent(clonedObject);

		/* Copy the properties from the object to be cloned to the clone */
		PHPArray propertiesToClone = internalObjectToClone.getProperties();
		PHPArray clonedProperties = propertiesToClone.copyByValue();
		internalClonedObject.setProperties(clonedProperties);

		/* Copy over CustomClassData from the object to be cloned to the clone */
		CustomClassData customData = ObjectFacade.getCustomData(objectToClone);
		// The clone is given the CustomClassData object obtained from the source.
		ObjectFacade.setCustomData(clonedObject, customData);

		/* If a __clone method exists, invoke it */
		if (classOfObjectToClone.hasMagicMethod(MagicMethodInfo.CLONE)) {
			internalClonedObject.invokeClone(runtime);
		}

		return clonedObject;
	}

	@Override
	public void unsetDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index) {
		// Objects that are not ArrayAccess instances raise the E_ERROR CannotUseAsArray. The
		// return covers the case where that error comes back to the caller.
		if (!ObjectFacade.instanceOf(runtime, object,
				ArrayAccess.PHP_CLASS_NAMESTRING)) {
			Object[] inserts = { ObjectFacade.getPHPClass(object).getName() };

			runtime.raiseExecError(ErrorType.E_ERROR,
					null, "Object.CannotUseAsArray", inserts);
			return;
		}

		PHPMethod offsetUnsetter = ObjectFacade.getMethod(runtime, object,
				ArrayAccess.OFFSETUNSET_METHOD_NAMESTRING, true).getMethod();
		// The index is adapted to how parameter 0 of offsetUnset is declared to be passed before
		// the call.
		PHPValue arg = ArgumentSemantics.passSemanticsWarn(index, offsetUnsetter
				.getMethodBody().getParameterPassSemantics(0));
		offsetUnsetter.invoke(runtime, object, arg);
	}

	@Override
	public boolean hasDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index,
			boolean ensureTrue) {
		if (!ObjectFacade.instanceOf(runtime, object,
				ArrayAccess.PHP_CLASS_NAMESTRING)) {
			Object[] inserts = { ObjectFacade.getPHPClass(object).getName() };

			runtime.raiseExecError(ErrorType.E_ERROR,
					null, "Object.CannotUseAsArray", inserts);
			return false;
		}

		/*
		 * Call the offsetExists method. If the value returned is false return
		 * false. If ensureTrue is true and offsetExists returned true, call
		 * the offsetGet method and return the boolean coercion of its return
		 * value.
		 */
		PHPMethod offsetExists = ObjectFacade.getMethod(runtime, object,
				ArrayAccess.OFFSETEXISTS_METHOD_NAMESTRING, true).getMethod();
		PHPValue oeArg = ArgumentSemantics.passSemanticsWarn(index, offsetExists
				.getMethodBody().getParameterPassSemantics(0));
		PHPValue offsetExistsVal = offsetExists.invoke(runtime, object, oeArg);
		boolean offsetExistsRetVal = offsetExistsVal.getBoolean();
		// offsetGet is called only when ensureTrue is set and offsetExists returned true.
		// Otherwise the offsetExists result is returned.
		if (ensureTrue && offsetExistsRetVal) {
			PHPMethod offsetGetter = ObjectFacade.getMethod(runtime, object,
					ArrayAccess.OFFSETGET_METHOD_NAMESTRING, true).getMethod();
			PHPValue ogArg = ArgumentSemantics.passSemanticsWarn(index, offsetGetter
					.getMethodBody().getParameterPassSemantics(0));
			PHPValue rval = offsetGetter.invoke(runtime, object, ogArg);
			return rval.getBoolean();
		}
		return offsetExistsRetVal;
	}

	@Override
	public PHPValue readDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index,
			boolean requireWritable) {
		if (!ObjectFacade.instanceOf(runtime, object,
				ArrayAccess.PHP_CLASS_NAMESTRING)) {
			// "Cannot use object as array"
			Object[] inserts = { ObjectFacade.getPHPClass(object).getName() };

			runtime.raiseExecError(ErrorType.E_ERROR,
					null, "Object.CannotUseAsArray", inserts);
			return null;
		}

		PHPMethod offsetGetter = ObjectFacade.getMethod(runtime, object,
				ArrayAccess.OFFSETGET_METHOD_NAMESTRING, true).getMethod();
		PHPValue arg = ArgumentSemantics.passSemanticsWarn(index, offsetGetter
				.getMethodBody().getParameterPassSemantics(0));
		return offsetGetter.invoke(runtime, object, arg);
	}

	@Override
	public void writeDimension(RuntimeInterpreter runtime, PHPValue object, PHPValue index,
			PHPValue valueToAssign) {
		if (!ObjectFacade.instanceOf(runtime, object,
				ArrayAccess.PHP_CLASS_NAMESTRING)) {
			Object[] inserts = { ObjectFacade.getPHPClass(object).getName() };

			runtime.raiseExecError(ErrorType.E_ERROR,
					null, "Object.CannotUseAsArray", inserts);
			return;
		}

		PHPMethod offsetSetter = ObjectFacade.getMethod(runtime, object,
				ArrayAccess.OFFSETSET_METHOD_NAMESTRING, true).getMethod();
		// The index follows the passing rules of parameter 0 and the value those of parameter 1 of
		// offsetSet.
		PHPValue indexArg = ArgumentSemantics.passSemanticsWarn(index,
				offsetSetter.getMethodBody().getParameterPassSemantics(0));
		PHPValue valueArg = ArgumentSemantics.passSemanticsWarn(valueToAssign,
				offsetSetter.getMethodBody().getParameterPassSemantics(1));
		offsetSetter.invoke(runtime, object, indexArg, valueArg);
	}

}
