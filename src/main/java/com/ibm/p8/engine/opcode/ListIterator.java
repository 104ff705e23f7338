package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The state of one list() assignment: made by LIST_INIT from the assigned value and the number
 * of elements, it hands out one element for each LIST_NEXT, and LIST_FREE gives back the value
 * when the assignment's result is used. The elements are assigned last first.
 */
public class ListIterator {

	private final PHPValue value;
	/** The index of the element handed out last; the first one handed out is count - 1. */
	private long index;

	ListIterator(PHPValue value, int count) {
		this.value = value;
		this.index = count;
	}

	/**
	 * The element before the one handed out last. Only an array is taken apart; anything else
	 * gives null for every element. A missing element raises the undefined offset notice, unless
	 * silent (its value is dropped, for an empty slot of the list).
	 */
	PHPValue next(boolean silent) {
		index--;
		if (value.getType() != PHPValue.Types.PHPTYPE_ARRAY) {
			return PHPNull.NULL;
		}
		return ArrayFacade.get(value, Long.valueOf(index), false, false, !silent);
	}

	/** The value assigned, which is the result of the list() assignment. */
	PHPValue getValue() {
		return value;
	}
}
