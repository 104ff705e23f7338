package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * $x++: the value before the increment (the reference is bound to a new value, the old one is left as it was).
 */
public final class OperationPOSTINC implements IncDecOperation<PHPValue> {

	public PHPValue update(PHPReference ref, PHPValue value) {
		Operators.incrementVar(ref);
		return value;
	}
}
