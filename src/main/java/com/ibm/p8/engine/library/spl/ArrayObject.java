/*
 * Implements the ArrayObject class. Native iteration is delegated entirely to the
 * IteratorAggregate descriptor, and getIterator creates an instance of a configurable iterator
 * class bound to this object. That iterator class is stored in the object's
 * ArrayObjectInternalData. setIteratorClass replaces it only after confirming that the named class
 * is defined and derives from Iterator. Otherwise it may raise a warning and leaves the stored
 * class unchanged. getIteratorClass reports the stored class's name as a string.
 */
package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.CustomClassData;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.util.logging.Logger;

@XAPIClass(name="ArrayObject")
@XAPIImplements({"Countable", "ArrayAccess", "IteratorAggregate"})
public final class ArrayObject extends ArrayObjectAbstract {

	static final Logger LOGGER = P8LogManager._instance.getLogger(
			SAPIComponent.Extensions);

	public static final String PHP_CLASS_NAME = "ArrayObject";
	public final static NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	private ArrayObject() {}

	private static InternalPHPClassDescriptor instance = new ArrayObject();

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}

	@Override
	public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass) {
		// ArrayObject declares IteratorAggregate, so both the decision to iterate and the iterator
		// itself come from that descriptor rather than from the internal data.
		return IteratorAggregate.getInstance().providesObjectIterator(runtime, implementingClass);
	}

	@Override
	public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue instance) {
		return IteratorAggregate.getInstance().onIteratorRequested(runtime, instance);
	}

	@XAPIMethod(name="getIterator")
	@XAPIForbidStaticCalls
	public static void getIterator(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);

		// The iterator is a new object of whatever class setIteratorClass last stored.
		PHPValue newIterator = PHPObject.createObject(internal.getIteratorClass());
		CustomClassData iteratorCustomData = ObjectFacade.getCustomData(newIterator);
		// Only an iterator whose custom data is ArrayObjectInternalData is pointed at this object
		// and rewound to start at its first element. Any other Iterator class is returned as
		// created, with no link to this object.
		if(iteratorCustomData instanceof ArrayObjectInternalData) {
			((ArrayObjectInternalData) iteratorCustomData).setWrappedValue(thisObject);
			((ArrayObjectInternalData) iteratorCustomData).rewind();
		}
		runtime.setStackReturnValue(newIterator);
	}

	@XAPIMethod(name="getIteratorClass")
	@XAPIForbidStaticCalls
	public static void getIteratorClass(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// Reads the stored class rather than re-resolving a name, so the reported name is the
		// class as it was defined.
		String className = internal.getIteratorClass().getName().toString();
		PHPValue nameValue = PHPString.create(className);
		runtime.setStackReturnValue(nameValue);
	}

	@XAPIMethod(name="setIteratorClass")
	@XAPIArguments(ArgumentNames={"iteratorClass"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	@XAPIForbidStaticCalls
	public static void setIteratorClass(RuntimeContextStack runtime, int argsPassed) {
		// "s" parses one string argument; null means parsing failed and the stored class is left
		// unchanged.
		PHPValue[] args = runtime.parseStackArguments(argsPassed, "s", false);
		if(args==null) return;

		NameString className = args[0].getPHPString().toNameString();

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);


		PHPClass iteratorClass = null;
		// The class is fetched without checks only once it is known to be defined, so
		// iteratorClass stays null for unknown names.
		if (classes.isClassDefined(className, true)) {
			iteratorClass = classes.getPHPClassWithoutChecks(className);
		}

		// A class that is missing or not derived from Iterator is rejected. The warning is raised
		// only while E_WARNING is active. Either way the previously stored iterator class remains
		// in use.
		if ( (iteratorClass==null) || !iteratorClass.isDerivedFrom(classes.getPHPClassWithoutChecks(Iterator.PHP_CLASS_NAMESTRING))) {
			if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
				interpreter.raiseExecError(ErrorType.E_WARNING, null, "SPL.InvalidIteratorTypeSet", new Object[]{args[0].getJavaString()});
			}
		} else {
			// Only reached for a defined Iterator subclass, so getIterator can always instantiate
			// it later.
			internal.setIteratorClass(iteratorClass);
		}
	}

}
