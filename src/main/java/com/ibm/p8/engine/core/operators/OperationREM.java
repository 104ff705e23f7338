package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The % operator; a zero divisor warns and gives false.
 */
public final class OperationREM implements BinaryOperation<PHPValue> {

	public PHPValue operateOn(PHPValue v1, PHPValue v2) {
		return Operators.remainder(v1, v2);
	}
}
