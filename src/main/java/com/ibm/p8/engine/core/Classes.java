package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.ReflectionData;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Registry of classes keyed by lower-cased name, so lookups ignore case. Classes added while a
 * request is active are removed when it ends, and the autoload state is reset with them.
 */
public final class Classes {

	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	// <editor-fold defaultstate="collapsed" desc="Class members">

	// __autoload
	//
	private static final NameString AUTOLOAD_NAME = new NameString("__autoload");
	/**
	 * Once true, lookups use autoloadQueue instead of the __autoload function, even when the queue
	 * is empty.
	 */
	private boolean autoloadSet = false;
	private List<PHPCallback> autoloadQueue = new ArrayList<PHPCallback>();
	/**
	 * True only while a queued autoloader runs for a lookup that did not come from isClassDefined
	 * with autoload for that same name.
	 */
	private boolean calledByEngine = false;
	/**
	 * Arguments of the last isClassDefined call. invokeAutoload compares them with the class being
	 * loaded. They stay set after that call returns, until removeRequestClasses.
	 */
	private NameString classExistsClassName = null;
	private boolean classExistsAutoload = false;

	// Collection of loaded classes
	//
	private final Map<String, PHPClass> classes = new HashMap<String, PHPClass>();

	// List of request specific classes that need to be removed at end of request shutdown
	private List<String> requestClasses = new ArrayList<String>();

	private final RuntimeInterpreter runtimeInterpreter;

	// Used to assign instance ID when creating new class instances.
	private long instanceCounter = 0;

	// Objects whose __destruct has not run yet, in creation order.
	private final Set<PHPObject> destructibles = new LinkedHashSet<PHPObject>();

	// Guards against recursive calls to the same autoload function with the same class specified
	// as the parameter.
	private final ArrayList<String> autoloadGuard = new ArrayList<String>();

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Construction">

	public Classes(RuntimeInterpreter runtimeInterpreter) {
		this.runtimeInterpreter = runtimeInterpreter;
	}

	// </editor-fold>

	/** Increments and returns the instance counter. Intended to be used only when creating new instances,
	 *  to assign an instance ID.
	 *
	 */
	public long getNextInstanceCounter() {
		// Pre-increment, so the first ID handed out is 1. removeRequestClasses resets the counter
		// to 0, so IDs start again each request.
		return ++instanceCounter;
	}

	/** Records a new object whose class has a destructor. */
	public void addDestructible(PHPObject object) {
		destructibles.add(object);
	}

	/** Forgets the object; true if its destructor had not run yet, so the caller runs it now. */
	public boolean removeDestructible(PHPObject object) {
		return destructibles.remove(object);
	}

	/**
	 * Runs the destructors of the objects still alive at script end: first of those that a global
	 * variable alone holds, unsetting the globals from the last back, then of the rest in creation
	 * order.
	 */
	public void callDestructors() {
		VarMap globals = runtimeInterpreter.getGlobals();
		int count;
		do {
			List<ByteString> names = new ArrayList<ByteString>(globals.getNames());
			count = names.size();
			for (int i = count - 1; i >= 0; i--) {
				PHPValue value = globals.getUnchecked(names.get(i));
				if (value != null && value.getReferences() == 1 && value.deref() instanceof PHPObject
						&& ((PHPObject) value.deref()).isHeldOnce()) {
					globals.unset(names.get(i));
				}
			}
		} while (count != globals.getNames().size());
		while (!destructibles.isEmpty()) {
			destructibles.iterator().next().invokeDestruct(runtimeInterpreter);
		}
	}

	/**
	 * The first definition wins. A duplicate is put back out, raises Class.AlreadyDefined at the
	 * new class's file and start line, and is not recorded for removal. Classes added while no
	 * request is active are never removed by removeRequestClasses.
	 */
	public void addPHPClass(PHPClass phpclass) {

		NameString className = phpclass.getName();

		// Attempt to add the class to the map
		//
		PHPClass replaced = classes.put(className.lowerCase(), phpclass);

		// Check if we failed to add the class
		//
		if (replaced != null) {
			// This was not an overwrite - replace the previous class
			//
			classes.put(className.lowerCase(), replaced);

			// An error was seen so log it.
			//
			Object[] inserts = new Object[]{phpclass.getName()};
			this.runtimeInterpreter.raisePreExecError(ErrorType.E_ERROR, "Class.AlreadyDefined", inserts, phpclass.getFileName(), phpclass.getStartLineNumber());
			return;
		}

		// If the class was successfully added and it is request specific, keep track of it so it can be removed later
		if (runtimeInterpreter.isRequestActive()) {
			requestClasses.add(className.lowerCase());
		}

	}

	/** Returns the PHPClass object for the specified className if it exists, throws an error otherwise.
	 *  Default values of the class are resolved before it is returned.
	 *
	 * @param className
	 * @return
	 */
	public PHPClass getPHPClass(NameString className) {
		// Defaults are resolved on every call, also for self and parent.
		PHPClass requestedClass = getPHPClassNoDefaults(className);
		requestedClass.resolveDefaultValues(runtimeInterpreter);
		return requestedClass;
	}

	/** Returns the PHPClass object for the specified className if it exists, throws an error otherwise.
	 * <p>
	 * Resolution of default values is deferred. Callers should make sure to call
	 * {@link PHPClass#resolveDefaultValues(RuntimeInterpreter)} in order to
	 * assure defaults are properly calculated.
	 * </p>
	 * @param className
	 * @return
	 */
	public PHPClass getPHPClassNoDefaults(NameString className) {

		PHPClass requestedClass;

		// Check if we are trying to return "self" which requires special handling
		//
		StackFrame stackFrame = runtimeInterpreter.getStackFrame();
		// self resolves in this order: the class reflected by the active object's ReflectionData,
		// then the declaring class of a reflected parameter's invocable, then the stack frame's
		// active class.
		if (className.sameAs(PHPClass.SELF)) {

			// Check if the stack frame has an object which could be used to get the class
			//
			PHPValue phpValue = stackFrame.getActiveObject();
			ReflectionData reflectionData = null;
			if (phpValue != null) {
				// The active object's custom data must be a ReflectionData or null for this cast.
				reflectionData = (ReflectionData) ObjectFacade.getCustomData(phpValue);
			}
			if (reflectionData != null && reflectionData.getReflectedClass() != null) {
				// Reflection data on the active object gives a different route to find the class.
				requestedClass = reflectionData.getReflectedClass();
			} else if (reflectionData != null && reflectionData.getReflectedParameter() != null) {
				// Reflection of a parameter, resolve using the declaring class of its invocable
				NameString declarationName = reflectionData.getReflectedParameter().getInvocable().getDeclaringClassName();
				requestedClass = this.getPHPClass(declarationName);
			} else {
				requestedClass = stackFrame.getActiveClass();
			}

			// We must have an active class when trying to simulate self, not being able to do so is an error
			//
			if (requestedClass == null) {
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.SelfWithoutClassScope", null);
			}
		}

		// Check if we are trying to return "parent" which requires special handling
		//
		else if (className.sameAs(PHPClass.PARENT)) {

			// We must have an active class when trying to simulate parent, not being able to do so is an error
			//
			PHPClass activeClass = stackFrame.getActiveClass();
			if (activeClass == null) {
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.ParentWithoutClassScope", null);
			}

			// We must have a parent class when trying to simulate parent, not being able to do so is an error
			//
			requestedClass = activeClass.getSuperClass();
			if (requestedClass == null) {
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.ParentWithoutParent", null);
			}
		} else {

			// Ordinary names go through autoload. A registered but unresolved class counts as
			// missing here.
			requestedClass = getClassIfDefined(className, true);

			if (requestedClass == null) {
				Object[] inserts = new Object[]{className};
				runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Class.ClassNotFound", inserts);
			}
		}

		return requestedClass;
	}

	/** Returns the PHPClass internal object for the given className, if it exists.
	 *  Same as {@link #getPHPClass} but no error is thrown if the class doesn't exist,
	 *  instead null is returned.
	 *
	 * <b> Use getPHPClass instead of this method, unless the state of the
	 *  stack MUST be preserved (e.g. custom handlers when encountering an error). </b>
	 *
	 * @param className
	 * @return
	 */
	public PHPClass getPHPClassWithoutChecks(NameString className) {
		// Check if we are trying to return "self" which requires special handling
		//
		StackFrame stackFrame = runtimeInterpreter.getStackFrame();
		// No error and no autoload on any path. Unlike getClassIfDefined, a registered class is
		// returned even if it is not yet resolved.
		if (className.sameAs(PHPClass.SELF)) {
			return stackFrame.getActiveClass();
		}

		// Check if we are trying to return "parent" which requires special handling
		//
		if (className.sameAs(PHPClass.PARENT)) {

			PHPClass activeClass = stackFrame.getActiveClass();
			if (activeClass != null)
				return activeClass.getSuperClass();
			else
				return null;
		}

		return classes.get(className.lowerCase());
	}

	/**
	 * Is the specified class defined.
	 *
	 * @param className name of the class
	 * @param useAutoload invoke autoload if class is not defined
	 * @return true if the class was defined
	 */
	public boolean isClassDefined(NameString className, boolean useAutoload) {

		// Save the state of the method parameters so that when the autoloader is invoked these parameter values can be considered.
		classExistsClassName = className;
		// Recorded before the lookup so that invokeAutoload can tell this call's autoload from any
		// other.
		classExistsAutoload = useAutoload;

		// attempt to get the class silently
		//
		PHPClass classIfDefined = getClassIfDefined(className, useAutoload);

		return classIfDefined != null;

	}

	/** Silently try and get the specified class - if the class is not defined null will be returned.
	 *
	 * @param className name of the class.
	 * @param invokeAutoloader should __autoload be invoked to add the class if not already defined.
	 * @return PHPClass if the class was defined otherwise null.
	 */
	private PHPClass getClassIfDefined(NameString className, boolean invokeAutoloader) {

		// Check we have a class
		//
		if (className == null || className.lowerCase() == null || className.lowerCase().length() == 0) {
			// A null or empty name never triggers autoload.
			return null;
		}

		// get the class
		//
		PHPClass requestedClass = classes.get(className.lowerCase());

		// If we did not find the class and we were asked to invoke autoloader do so now
		if (invokeAutoloader && requestedClass == null) {
			// Autoload runs only when no entry exists. An entry that is registered but unresolved
			// is not reloaded, and it yields null below.
			invokeAutoload(className);

			// check if the class has now been added by the autoloader
			requestedClass = classes.get(className.lowerCase());
		}

		// If the class is not fully resolved then set it to null to return null
		//
		if (requestedClass == null || requestedClass.isResolved() == false) {
			requestedClass = null;
		}

		return requestedClass;
	}

	/** Invoke the __autoload callback if defined - this may result in the specified class being defined */
	private void invokeAutoload(NameString className) {

		// Check to see if we are already processing autoload for the given class, if so return.
		// This check is required as the user can re-enter the calling autoloader function with the same classname parameter
		// to force the engine into an infinite loop with perpetual calls to the autoloader function on the same className.
		final String lowerCaseClassName = className.lowerCase();

		// If the class is already defined and resolved, this method never should have been called
		assert classes.get(lowerCaseClassName) == null || classes.get(lowerCaseClassName).isResolved() == false : "Invoking autoload for a class which is already resolved.";

		// The guard holds names whose autoloader is still running. A lookup of the same name from
		// inside that autoloader returns here instead of recursing forever. Other names may still
		// autoload meanwhile.
		if (autoloadGuard.contains(lowerCaseClassName)) {
			return;
		}

		// Use an autoload queue if a SPL autoload function has been defined
		if (isAutoloadStackSet()) {
			// check if calledByEngine should be set
			if (classExistsAutoload && classExistsClassName != null && classExistsClassName.sameAs(className)) {
				// isClassDefined(name, true) on this same name counts as a user call. Every other
				// path, including getPHPClass lookups, counts as engine-driven.
				calledByEngine = false;
			} else {
				calledByEngine = true;
			}
			final boolean engineDriven = calledByEngine;

			// iterate over the autoload queue and try to find a callback which will resolve the class
			for (int i = 0; i < autoloadQueue.size(); i++) {
				// Callbacks are tried in queue order. A non-invocable entry raises
				// Function.NotInvocable.
				if (autoloadQueue.get(i).isInvocable(false, false, true)) {
					autoloadGuard.add(lowerCaseClassName);
					calledByEngine = engineDriven;
					// The autoloader receives the name in its original case.
					PHPValue[] arguments = new PHPValue[]{PHPString.create(className.mixedCase())};
					try {
						autoloadQueue.get(i).invoke(arguments);
					} finally {
						// Clears the guard and the flag even when the callback throws, so a failed
						// autoload does not block later attempts for that name.
						autoloadGuard.remove(lowerCaseClassName);
						calledByEngine = false;
					}
				} else {
					runtimeInterpreter.raiseExecError(ErrorType.E_ERROR, null, "Function.NotInvocable", null);
				}

				// Stops at the first callback after which the name is registered, resolved or not.
				if (classes.get(lowerCaseClassName) != null) {
					break; // if the class has been defined break out
				}
			}
		} else {
			// Without a queue, only a function named __autoload is used. If none exists, nothing
			// happens.
			final Functions functions = runtimeInterpreter.getFunctions();
			Invocable function = null;
			function = functions.lookupFunctionNoError(AUTOLOAD_NAME);
			if (function == null) {
				return;
			}

			autoloadGuard.add(lowerCaseClassName);
			final PHPValue[] arguments = new PHPValue[]{PHPString.create(className.mixedCase())};
			// Applies the function's argument passing semantics to the arguments before the call.
			ArgumentSemantics.passSemantics(function, arguments);

			try {
				function.getExecutable(runtimeInterpreter).executeVoidFunction(runtimeInterpreter, arguments);
			} finally {
				autoloadGuard.remove(lowerCaseClassName);
			}
		}
	}

	/** Bulk insertion of pre-compiled classes.
	 * @param resolve whether the new classes are resolved before returning */
	public void addAllClasses(Collection<PHPClass> inClasses, boolean resolve) {
		HashMap<PHPClass, PHPClass> oldToNewClasses = new HashMap<PHPClass, PHPClass>();

		HashMap<PHPMethod, PHPMethod> oldToNewMethod = new HashMap<PHPMethod, PHPMethod>();
		HashMap<PHPPropertyDescriptor, PHPPropertyDescriptor> oldToNewProperties = new HashMap<PHPPropertyDescriptor, PHPPropertyDescriptor>();

		// Clone all classes first to re-instantiate mappings between super classes, generics, etc.
		for (PHPClass oldClass : inClasses) {
			// All copies are created before any reference is fixed, so every class in the set
			// already has a copy to point to. The method and property maps are shared across all
			// copies.
			PHPClass newClass = new PHPClass(oldClass, oldToNewMethod, oldToNewProperties);
			addPHPClass(newClass);
			oldToNewClasses.put(oldClass, newClass);
		}

		// Fix pass. Go through them one more time to setup any super classes
		for (PHPClass fixClass : oldToNewClasses.values()) {
			fixClass.fixClassReferences(oldToNewClasses);
		}

		// Resolve the new classes if requested
		if(resolve) {
		// Resolution follows the input order, not the map's iteration order, so the caller decides
		// which class resolves first.
		for (PHPClass oldClass : inClasses) {
			PHPClass phpClass = oldToNewClasses.get(oldClass);
				assert phpClass != null;

				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] traceInserts = new Object[] { oldClass.hashCode(), oldClass.getName(), oldClass.isResolved(), phpClass.hashCode(), phpClass.getName(), phpClass.isResolved() };
					LOGGER.log(SAPILevel.DEBUG, "3119", traceInserts);
				}
				if (phpClass.isResolved() == false) {
					phpClass.resolveBeforeExecution(runtimeInterpreter, null);
				}
			}
		}
	}

	/** Returns an iterable of all classes. */
	public Iterable<PHPClass> getIterable() {
		// Live view of the map. It shows later adds and removals, and changing the map while
		// iterating over it fails.
		return classes.values();
	}

	/** Removes all script specific classes and resets autoloader related values.
	 */
	public void removeRequestClasses() {

		// Only names recorded while a request was active are removed. Classes added outside a
		// request stay for the next one.
		for (String functionName : requestClasses) {
			assert classes.containsKey(functionName) : "Attempted to remove a non-existent request function";

			classes.remove(functionName);
		}// end for

		// Besides the request classes, the guard, the instance counter, the queue and the recorded
		// isClassDefined arguments all reset, so none of them carries into the next request.
		requestClasses.clear();

		// Autoloader resets
		autoloadGuard.clear();
		instanceCounter = 0;
		destructibles.clear();
		autoloadQueue.clear();
		autoloadSet = false;
		calledByEngine = false;
		classExistsAutoload = false;
		classExistsClassName = null;
	}

	/** Add callback to the autoload queue. This potentially results in a change of behaviour in the engine, where
	 * __autoload lookups will search the autoload queue in place of the __autoload function (1 item, by default).
	 *
	 * @param callbackToAdd - see similarities between autoload callbacks, in {@link #isSameAutoloader(PHPCallback, PHPCallback)}.
	 * @return true if the autoload queue was updated. False if the callback was already in the autoload queue.
	 */
	public boolean setAutoloadFunc(PHPCallback callbackToAdd) {
		// Queue mode is switched on before the duplicate check, so it is on even when this call
		// returns false.
		this.autoloadSet = true;
		assert callbackToAdd.isInvocable(true, true, true);

		// Only add to autoload function array if it wasn't already added
		for (PHPCallback callback : autoloadQueue) {
			if (isSameAutoloader(callbackToAdd, callback)) {
				return false;
			}
		}

		autoloadQueue.add(callbackToAdd);
		return true;
	}

	/** Get the autoload queue. */
	public List<PHPCallback> getAutoloadFunc() {
		// Returns the live queue, not a copy. Changes made by the caller change the lookup order.
		return autoloadQueue;
	}

	/** Remove specified callback from the autoload queue. */
	public boolean removeAutoloadFunc(PHPCallback callbackToLookup) {
		for (PHPCallback callback : autoloadQueue) {
			if (isSameAutoloader(callbackToLookup, callback)) {
				// Returning straight after the removal keeps the loop from continuing over a
				// changed list. Only the first match is removed.
				autoloadQueue.remove(callback);
				return true;
			}
		}

		return false;
	}

	/**
	 * Method to compare the equality of two autoload callbacks
	 * @param firstCallback
	 * @param secondCallback
	 * @return A boolean value, if the two callbacks was the same
	 */
	private boolean isSameAutoloader(PHPCallback firstCallback, PHPCallback secondCallback) {

		// Two nulls count as the same.
		if (firstCallback == null) {
			return (secondCallback == null) ? true : false;
		}

		if (firstCallback.equals(secondCallback)) {
			return true;
		}

		// Distinct static callbacks match when both class name and method name match, so the same
		// static method is not queued twice.
		if (firstCallback.isTargetMethodStatic() && secondCallback.isTargetMethodStatic()) { // check that both callbacks are static methods
			return firstCallback.getClassName().sameAs(secondCallback.getClassName()) && firstCallback.getMethodName().sameAs(secondCallback.getMethodName());
		}

		return false;
	}

	public boolean isAutoloadStackSet() {
		return this.autoloadSet;
	}

	public void setAutoloadStack(boolean value) {
		this.autoloadSet = value;
		// Turning the stack off also empties the queue, so turning it on again starts with no
		// autoloaders.
		if (value == false) {
			this.autoloadQueue.clear();
		}
	}

	public boolean isCalledByEngine() {
		return calledByEngine;
	}

}//end class
