package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The class used by default for traversable objects lacking a get_object_iterator framework implementation
 */
class DefaultObjectIterator extends ObjectIterator {
	// The object being iterated - stored to allow us to call the methods of the underlying PHP class
	private PHPValue iteratedInstance;
	/**
	 * The class is captured once, and each call looks its method up by name without checks. This
	 * relies on the Iterator assertion in the constructor.
	 */
	private PHPClass iteratorClass;

	DefaultObjectIterator(RuntimeInterpreter runtime, PHPValue inIteratedObject) {
		iteratedInstance = inIteratedObject;
		iteratorClass = ObjectFacade.getPHPClass(inIteratedObject);

		// Check that this instance correctly implements Iterator
		assert iteratorClass.implementsInterface(Iterator.PHP_CLASS_NAMESTRING);
	}

	@Override
	public boolean valid(RuntimeInterpreter runtime) {
		// The result of Iterator::valid() is converted to a boolean
		PHPMethod methodToInvoke = iteratorClass.getMethodWithoutChecks(Iterator.VALID_METHOD_NAMESTRING);
		PHPValue isValid = methodToInvoke.invoke(runtime, iteratedInstance);

		// Any return value is converted, so 1 or a non-empty string from valid() counts as true.
		return isValid.getBoolean();
	}

	@Override
	public PHPValue current(RuntimeInterpreter runtime, boolean requireWritable) {
		// Must generate an error if this is called with requiring write! (This only affects foreach by reference)
		if(requireWritable) {
			// foreach by reference over a user Iterator raises an E_ERROR, and no value
			// is produced.
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Foreach.IteratorCannotUseRef", (Object[])null);
			return null;
		}
		PHPMethod methodToInvoke = iteratorClass.getMethodWithoutChecks(Iterator.CURRENT_METHOD_NAMESTRING);
		return methodToInvoke.invoke(runtime, iteratedInstance);
	}

	@Override
	public PHPValue key(RuntimeInterpreter runtime) {
		PHPMethod methodToInvoke = iteratorClass.getMethodWithoutChecks(Iterator.KEY_METHOD_NAMESTRING);
		return methodToInvoke.invoke(runtime, iteratedInstance);
	}

	@Override
	public void next(RuntimeInterpreter runtime) {
		PHPMethod methodToInvoke = iteratorClass.getMethodWithoutChecks(Iterator.NEXT_METHOD_NAMESTRING);
		// The return value of next() is discarded.
		methodToInvoke.invoke(runtime, iteratedInstance);
	}

	@Override
	public void rewind(RuntimeInterpreter runtime) {
		PHPMethod methodToInvoke = iteratorClass.getMethodWithoutChecks(Iterator.REWIND_METHOD_NAMESTRING);
		methodToInvoke.invoke(runtime, iteratedInstance);
	}
}
