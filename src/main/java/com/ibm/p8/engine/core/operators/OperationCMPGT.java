/*
 * Computes > by passing both operands, in their original order, to the greater-than comparison in
 * Operators, which returns a PHPBoolean.
 */
package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The > operator.
 */
public final class OperationCMPGT implements BinaryOperation<PHPBoolean> {

	public PHPBoolean operateOn(PHPValue v1, PHPValue v2) {
		return Operators.compareGreaterThanBoolean(v1, v2);
	}
}
