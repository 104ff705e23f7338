/*
 * Implements the ArrayIterator class on top of the shared array-object internals. The PHP-visible
 * methods read and move a cursor kept in the ArrayObjectInternalData attached to this object. For
 * native foreach, onIteratorRequested returns an IteratorImplementation. On each step it checks
 * whether the object's class still uses ArrayIterator's own method for that step. If it does, the
 * step goes straight to the internal data; if not, it defers to the DefaultObjectIterator
 * behaviour. seek is built from rewind followed by repeated next calls.
 */
package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.spl.exceptions.OutOfBoundsException;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

@XAPIClass(name="ArrayIterator")
@XAPIImplements({"Countable", "ArrayAccess", "Iterator", "SeekableIterator"})
public final class ArrayIteratorSPL extends ArrayObjectAbstract {

	public static final String PHP_CLASS_NAME = "ArrayIterator";
	public final static NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	private ArrayIteratorSPL() {}

	private static InternalPHPClassDescriptor instance = new ArrayIteratorSPL();

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}

	@Override
	public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass) {
		// Every ArrayIterator instance, subclasses included, is iterated natively, whatever
		// implementingClass is.
		return true;
	}

	@Override
	public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue instance) {
		return new IteratorImplementation(runtime, instance);
	}

	@XAPIMethod(name="current")
	@XAPIForbidStaticCalls
	public static void current(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// false asks for the element without requiring a writable value, while the foreach path
		// passes its caller's flag through.
		runtime.setStackReturnValue(internal.current(false));
	}

	@XAPIMethod(name="seek")
	@XAPIArguments(ArgumentNames={"position"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void seek(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// "l" parses one integer argument; a null result means parsing failed, and seek returns
		// without moving the cursor.
		PHPValue[] args = runtime.parseStackArguments(argsPassed,  "l", false);
		if(args==null) return;

		int position = (int) args[0].getInt();

		// A negative position skips straight to the exception. Otherwise the cursor is rewound and
		// advanced once per position, stopping early if it runs off the end. For example, seek(2)
		// on three elements calls next twice and lands on the third, while seek(3) ends invalid
		// and throws. rewind and next each set the stack return value to null, which is what a
		// successful seek leaves behind.
		if((position >= 0)) {
			rewind(runtime, argsPassed);
			while((position-- > 0) && internal.valid()) {
				next(runtime, argsPassed);
			}
			boolean result = internal.valid();
			if(result) {
				return;
			}
		}
		// The message repeats the argument as given, not the counter that was decremented in the
		// loop.
		ExceptionFacade.throwException(runtime.getInterpreter(), OutOfBoundsException.PHP_CLASS_NAMESTRING,
				"Seek position "+((int) args[0].getInt())+" is out of range", 0);
	}

	@XAPIMethod(name="next")
	@XAPIForbidStaticCalls
	public static void next(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		// An empty message prefix is passed here, while the foreach path passes
		// "ArrayIterator::next(): ".
		internal.next("");
		runtime.setStackReturnValue(PHPNull.NULL);
	}

	@XAPIMethod(name="key")
	@XAPIForbidStaticCalls
	public static void key(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		runtime.setStackReturnValue(internal.key());
	}

	@XAPIMethod(name="valid")
	@XAPIForbidStaticCalls
	public static void valid(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		runtime.setStackReturnValue(PHPBoolean.createBool(internal.valid()));
	}

	@XAPIMethod(name="rewind")
	@XAPIForbidStaticCalls
	public static void rewind(RuntimeContextStack runtime, int argsPassed) {
		PHPValue thisObject = runtime.getThisObject();
		ArrayObjectInternalData internal = getInternalArrayObject(thisObject);
		internal.rewind();
		runtime.setStackReturnValue(PHPNull.NULL);
	}

	// Native foreach iterator for ArrayIterator and its subclasses. Each step decides again
	// whether the object's class overrides the matching Iterator method.
	static class IteratorImplementation extends DefaultObjectIterator {

		private PHPClass iteratorClass;
		private ArrayObjectInternalData iteratedInstanceInternalData;
		private PHPClass runtimeArrayIteratorClass;

		IteratorImplementation(RuntimeInterpreter runtime, PHPValue inIteratedObject) {
			super(runtime, inIteratedObject);
			// iteratorClass is the object's actual class, and runtimeArrayIteratorClass is the
			// ArrayIterator class of this runtime. A method whose declaring class differs from the
			// latter is an override.
			iteratorClass = ObjectFacade.getPHPClass(inIteratedObject);
			iteratedInstanceInternalData = (ArrayObjectInternalData) ObjectFacade.getCustomData(inIteratedObject);
			runtimeArrayIteratorClass = runtime.getClasses().getPHPClass(ArrayIteratorSPL.PHP_CLASS_NAMESTRING);
			// Checked only when assertions are enabled.
			assert(iteratorClass.isDerivedFrom(runtimeArrayIteratorClass));
		}

		@Override
		public boolean valid(RuntimeInterpreter runtime) {
			// For example, a subclass that declares its own valid() makes the declaring class
			// differ, so super.valid is used. An inherited valid() reads the internal data
			// directly and skips a PHP method call.
			if (iteratorClass.getMethodWithoutChecks(Iterator.VALID_METHOD_NAMESTRING)
					.getDeclaringPHPClass() != runtimeArrayIteratorClass)
			{
				return super.valid(runtime);
			} else {
				return iteratedInstanceInternalData.valid();
			}
		}

		@Override
		public PHPValue current(RuntimeInterpreter runtime, boolean requireWritable) {
			if (iteratorClass.getMethodWithoutChecks(Iterator.CURRENT_METHOD_NAMESTRING)
					.getDeclaringPHPClass() != runtimeArrayIteratorClass)
			{
				return super.current(runtime, requireWritable);
			} else {
				return iteratedInstanceInternalData.current(requireWritable);
			}
		}

		@Override
		public PHPValue key(RuntimeInterpreter runtime) {
			if (iteratorClass.getMethodWithoutChecks(Iterator.KEY_METHOD_NAMESTRING)
					.getDeclaringPHPClass() != runtimeArrayIteratorClass)
			{
				return super.key(runtime);
			} else {
				return iteratedInstanceInternalData.key();
			}
		}

		@Override
		public void next(RuntimeInterpreter runtime) {
			if (iteratorClass.getMethodWithoutChecks(Iterator.NEXT_METHOD_NAMESTRING)
					.getDeclaringPHPClass() != runtimeArrayIteratorClass)
			{
				super.next(runtime);
			} else {
				// The prefix labels any message the internal next produces during foreach.
				iteratedInstanceInternalData.next("ArrayIterator::next(): ");
			}
		}

		@Override
		public void rewind(RuntimeInterpreter runtime) {
			if (iteratorClass.getMethodWithoutChecks(Iterator.REWIND_METHOD_NAMESTRING)
					.getDeclaringPHPClass() != runtimeArrayIteratorClass)
			{
				super.rewind(runtime);
			} else {
				iteratedInstanceInternalData.rewind();
			}
		}

	}

}
