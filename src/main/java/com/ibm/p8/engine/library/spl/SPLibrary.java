/*
 * Registers the SPL extension's classes with the engine and implements the PHP function
 * class_implements. initExtension looks up the extension id for this class and registers prepared
 * classes from each descriptor singleton under that id, in three groups: exceptions, then
 * interfaces, then concrete classes. Every descriptor builds its class from the same thread-local
 * runtime interpreter. class_implements validates and parses its arguments, resolves a PHPClass
 * from either an object or a class-name string, and returns an array of interface names, or false
 * with a warning when that fails.
 */
package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ArgumentParser;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.library.spl.exceptions.BadFunctionCallException;
import com.ibm.p8.engine.library.spl.exceptions.BadMethodCallException;
import com.ibm.p8.engine.library.spl.exceptions.DomainException;
import com.ibm.p8.engine.library.spl.exceptions.InvalidArgumentException;
import com.ibm.p8.engine.library.spl.exceptions.LengthException;
import com.ibm.p8.engine.library.spl.exceptions.LogicException;
import com.ibm.p8.engine.library.spl.exceptions.OutOfBoundsException;
import com.ibm.p8.engine.library.spl.exceptions.OutOfRangeException;
import com.ibm.p8.engine.library.spl.exceptions.OverflowException;
import com.ibm.p8.engine.library.spl.exceptions.RangeException;
import com.ibm.p8.engine.library.spl.exceptions.UnderflowException;
import com.ibm.p8.engine.library.spl.exceptions.UnexpectedValueException;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIDependencies;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.annotations.XAPIVersion;

import java.util.Collection;

/**
 * 
 * The SPL extension.
 *
 */
@XAPIExtension(value = "SPL")
@XAPIVersion(value = "0.2")
@XAPIDependencies(dependencies = {"libxml", "Required", "simplexml", "Required"})
public final class SPLibrary {
	
	
	// Private so the class cannot be instantiated; every member is static and reached through the
	// XAPI annotations.
	private SPLibrary() {
		//only static methods
	}

	// Gets an id for this extension from the runtime services, then hands each prepared class to
	// the extension manager under that id. The cast to ExtensionManagerImpl assumes the manager is
	// that implementation.
	public static void initExtension(RuntimeServices runtimeServices) {
		int extensionId = ExtensionBaseImpl.getExtensionId(runtimeServices, SPLibrary.class);
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl)runtimeServices.getExtensionManager();
		// Taken from the current thread, so initExtension must run on a thread that already has a
		// runtime interpreter bound.
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		
		//register internal exception classes
		extensionManager.registerPreparedClass(LogicException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(InvalidArgumentException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(BadFunctionCallException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(BadMethodCallException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(DomainException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(LengthException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(OutOfRangeException.getInstance().createXAPIClass(runtime), extensionId);
		// Written fully qualified because the simple name RuntimeException would resolve to
		// java.lang.RuntimeException, since the SPL one is not imported.
		extensionManager.registerPreparedClass(com.ibm.p8.engine.library.spl.exceptions.RuntimeException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(OutOfBoundsException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(OverflowException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(RangeException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(UnderflowException.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(UnexpectedValueException.getInstance().createXAPIClass(runtime), extensionId);
		
		//register interfaces
		extensionManager.registerPreparedClass(Traversable.getInstance().createXAPIClass(runtime), extensionId);
		// Iterator here is the SPL descriptor in this package, not java.util.Iterator.
		// OuterIterator, RecursiveIterator and SeekableIterator, which name it as their extended
		// interface, are registered after it.
		extensionManager.registerPreparedClass(Iterator.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(IteratorAggregate.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(OuterIterator.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(RecursiveIterator.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(SeekableIterator.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(ArrayAccess.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(Serializable.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(Countable.getInstance().createXAPIClass(runtime), extensionId);
		
		//register other classes
		extensionManager.registerPreparedClass(ArrayObject.getInstance().createXAPIClass(runtime), extensionId);
		extensionManager.registerPreparedClass(ArrayIteratorSPL.getInstance().createXAPIClass(runtime), extensionId);
	}

	/**
	 * Retrieves all of the implemented interfaces for a specified class
	 *
	 * @param what (object or string): an object or a class name, encapsulated in a string
	 * @param autoload (boolean): Whether autoloading should be used or not
	 *
	 * @return array on success FALSE on failure
	 *
	 */
	@XAPICool
	@XAPIFunction("class_implements")
	@XAPIArguments(
		ArgumentNames = {"what", "autoload"}, 
		MandatoryArguments = 1,
		MaximumArguments = 2,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue )
	public static void class_implements(RuntimeContextStack runtime) {

		final int ARG_CLASS = 0;
		final int ARG_AUTOLOAD = 1;
		// Format "z|b": the first argument may be any value, and the part after '|' is optional
		// and parsed as a boolean.
		final String ARG_SPECIFIER = "z|b";
		
		int argCount = runtime.countStackArguments();

		// Accepts 1 or 2 arguments; any other count makes the function return false.
		if (!BaseInternalLibrary.checkParameterCount(runtime, argCount, 1, 2)) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false)); // parameter count error
			return;
		}
		
		// local variables
		boolean autoload = true; // default value

		// A null result means the arguments could not be parsed, and the function returns false.
		Object argsArray[] = (Object[]) ArgumentParser.parseArguments(runtime, argCount, ARG_SPECIFIER, false);
		if (argsArray == null) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}

		// Only an explicit second argument overrides the default; with a single argument autoload
		// stays true.
		if (argCount == 2) {
			autoload = ((PHPValue) argsArray[ARG_AUTOLOAD]).getBoolean();
		}

		PHPClass phpClass = null;

		// detect the type of first argument
		PHPValue phpClassRep = runtime.getStackArgument(ARG_CLASS);
		// An object gives its own class directly, a string is looked up as a class name, and any
		// other type is rejected.
		switch (phpClassRep.getType()) {
		case PHPTYPE_OBJECT:
			phpClass = ObjectFacade.getPHPClass(phpClassRep);
			break;
		case PHPTYPE_STRING:

			NameString className = new NameString(phpClassRep.getJavaString());

			Classes classes = runtime.getInterpreter().getClasses();
			// When autoload is true, this check may try to load an undefined class before
			// reporting it missing.
			if (classes.isClassDefined(className, autoload)) {
				phpClass = classes.getPHPClass(className);
			} else {
				Object[] inserts = null;
				// With autoload on, the warning's second insert is an extra message prefixed by a
				// space; with autoload off it is an empty string, so the message ends right after
				// the class name.
				if (autoload) {
					inserts = new Object[] { className.toString(), " " + runtime.getInterpreter().getErrorHandler().getUnformattedMsg(null, "SPL.ClassImplements.CannotLoad") };
				} else {
					inserts = new Object[] { className.toString(), "" };
				}

				runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "SPL.ClassImplements.DoesntExist", inserts);
				runtime.setStackReturnValue(PHPBoolean.createBool(false));

				return;
			}

			break;
		default:

			// For example, passing the integer 5 reaches this branch: a warning is raised and
			// false is returned.
			runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "SPL.ClassImplements.NotObjOrStr", null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));

			return;
		}

		// Takes only the values of the implemented-interfaces map; its keys are not used.
		Collection<PHPClass> interfaces = phpClass.getImplementedInterfaces().values();
		PHPValue arrInterfaces = PHPArray.createArray();

		// Spelled java.util.Iterator because the simple name Iterator refers to the SPL descriptor
		// in this package.
		for (java.util.Iterator<PHPClass> iterator = interfaces.iterator(); iterator.hasNext();) {
			PHPClass tmpInterface = iterator.next();

			PHPValue interfaceName = PHPString.create(tmpInterface.getName().toString());
			// The name is both key and value, so a class implementing Countable yields
			// ['Countable' => 'Countable']. If a name appeared twice, the second assignment would
			// overwrite the same key.
			ArrayFacade.assignValue(arrInterfaces, /* key */interfaceName, /* value */interfaceName);
		}

		runtime.setStackReturnValue(arrInterfaces);
	}
}
