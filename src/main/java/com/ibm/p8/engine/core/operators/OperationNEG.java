/*
 * Implements unary minus by passing the single operand to Operators.negateValue and returning its
 * result.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The unary - operator.
 */
public final class OperationNEG implements UnaryOperation<PHPValue> {

	public PHPValue operateOn(PHPValue v1) {
		return Operators.negateValue(v1);
	}
}
