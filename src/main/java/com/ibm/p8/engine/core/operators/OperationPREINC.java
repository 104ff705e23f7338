/*
 * Implements ++$x by incrementing the referenced variable through Operators.incrementVar before
 * reading it back.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * ++$x: the value after the increment.
 */
public final class OperationPREINC implements IncDecOperation<PHPValue> {

	public PHPValue update(PHPReference ref, PHPValue value) {
		Operators.incrementVar(ref);
		// The reference is read only after the increment, so the result is the updated value, not
		// the one passed in.
		return ref.deref();
	}
}
