/*
 * Implements the binary - operator by passing the left and right values, in that order, to
 * Operators.subtract.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The - operator.
 */
public final class OperationSUB implements BinaryOperation<PHPValue> {

	public PHPValue operateOn(PHPValue v1, PHPValue v2) {
		return Operators.subtract(v1, v2);
	}
}
