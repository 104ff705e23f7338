/*
 * Computes >= by reusing the less-than-or-equal comparison in Operators rather than calling a
 * separate greater-or-equal routine.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The >= operator: <= with the operands swapped.
 */
public final class OperationCMPGE implements BinaryOperation<PHPBoolean> {

	public PHPBoolean operateOn(PHPValue v1, PHPValue v2) {
		// For example, 3 >= 2 is evaluated as 2 <= 3, which is true.
		return Operators.compareLessThanOrEqualBoolean(v2, v1);
	}
}
