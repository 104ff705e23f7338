/*
 * Implements $x-- by decrementing the referenced variable through Operators.decrementVar, then
 * returning the value the caller passed in rather than re-reading the reference.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * $x--: the value before the decrement.
 */
public final class OperationPOSTDEC implements IncDecOperation<PHPValue> {

	public PHPValue update(PHPReference ref, PHPValue value) {
		Operators.decrementVar(ref);
		return value;
	}
}
