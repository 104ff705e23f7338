package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayWriteIterator;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The state of one running foreach loop: made by FE_INIT from the iterable (null when there is
 * nothing to walk, so the loop is skipped), it hands out the current value (FE_VALUE, or
 * FE_VALUE_W by reference) and key (FE_KEY), and FE_NEXT moves it on. The level-2 code keeps it
 * in a local; the opcode interpreter keeps it with its frame.
 */
public class ForEachIterator {

	/** The array walked, or the properties of an object without an iterator of its own. */
	private final PHPArray array;
	private final ArrayIterator arrayIterator;
	/** The iterator an iterable class (Iterator, IteratorAggregate) hands out, else null. */
	private final ObjectIterator objectIterator;
	/** Properties are walked: only those visible from the running code are handed out. */
	private final boolean properties;
	/** A by-value walk over an array holds a count on it, so writes to the variable copy it. */
	private boolean holdsArray;
	private final RuntimeInterpreter runtime;

	private ForEachIterator(RuntimeInterpreter runtime, PHPArray array, boolean byReference, boolean properties) {
		this.runtime = runtime;
		this.array = array;
		this.objectIterator = null;
		this.properties = properties;
		if (byReference) {
			// the loop sees the live array, elements added in the body included
			array.beWriteable();
			this.arrayIterator = array.writeIterator();
		} else {
			if (!properties) {
				array.incReferences();
				holdsArray = true;
			}
			this.arrayIterator = array.iterator();
		}
		skipInvisible();
	}

	private ForEachIterator(RuntimeInterpreter runtime, ObjectIterator objectIterator) {
		this.runtime = runtime;
		this.array = null;
		this.arrayIterator = null;
		this.objectIterator = objectIterator;
		this.properties = false;
		objectIterator.rewind(runtime);
	}

	/**
	 * The iterator for an array or object, or null when it has no element to hand out (or is not
	 * iterable: the caller reports that).
	 */
	static ForEachIterator create(RuntimeInterpreter runtime, PHPValue iterable, boolean byReference) {
		ForEachIterator iterator;
		switch (iterable.getType()) {
		case PHPTYPE_ARRAY:
			PHPArray array = iterable.deref().castToArray();
			if (array.count() == 0) {
				return null;
			}
			iterator = new ForEachIterator(runtime, array, byReference, false);
			break;
		case PHPTYPE_OBJECT:
			PHPClass phpClass = ObjectFacade.getPHPClass(iterable);
			if (phpClass.isIterable(runtime)) {
				iterator = new ForEachIterator(runtime, phpClass.getObjectIterator(runtime, iterable.deref()));
			} else {
				iterator = new ForEachIterator(runtime, ObjectFacade.getProperties(iterable), byReference, true);
			}
			break;
		default:
			return null;
		}
		return iterator.hasCurrent() ? iterator : null;
	}

	private boolean hasCurrent() {
		if (objectIterator != null) {
			return objectIterator.valid(runtime);
		}
		if (!arrayIterator.hasCurrent()) {
			// the walk is over: give back the count taken on the array
			if (holdsArray) {
				array.decReferences();
				holdsArray = false;
			}
			return false;
		}
		return true;
	}

	private void skipInvisible() {
		if (properties) {
			while (arrayIterator.hasCurrent() && !arrayIterator.getCurrentNode().isVisible(runtime)) {
				arrayIterator.next();
			}
		}
	}

	/** The current value (FE_VALUE). */
	PHPValue value() {
		if (objectIterator != null) {
			return objectIterator.current(runtime, false);
		}
		return arrayIterator.getValue();
	}

	/** The current element as a reference into the array or object (FE_VALUE_W). */
	PHPValue writableValue() {
		if (objectIterator != null) {
			return objectIterator.current(runtime, true);
		}
		return ((ArrayWriteIterator) arrayIterator).getValueForWriting();
	}

	/** The current key (FE_KEY): a property is keyed by its name without the visibility mangling. */
	PHPValue key() {
		if (objectIterator != null) {
			return objectIterator.key(runtime);
		}
		if (properties) {
			return PHPString.create(arrayIterator.getCurrentNode().getPlainName());
		}
		return arrayIterator.getBoxedKey();
	}

	/** Moves on (FE_NEXT); false when the walk is over. */
	boolean next() {
		if (objectIterator != null) {
			objectIterator.next(runtime);
		} else {
			arrayIterator.next();
			skipInvisible();
		}
		return hasCurrent();
	}
}
