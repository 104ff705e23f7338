/*
 * Implements the binary * operator by passing both operand values to Operators.multiply and
 * returning its result.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The * operator.
 */
public final class OperationMUL implements BinaryOperation<PHPValue> {

	public PHPValue operateOn(PHPValue v1, PHPValue v2) {
		return Operators.multiply(v1, v2);
	}
}
