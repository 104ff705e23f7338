package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The / operator; division by zero warns and gives false.
 */
public final class OperationDIV implements BinaryOperation<PHPValue> {

	public PHPValue operateOn(PHPValue v1, PHPValue v2) {
		return Operators.divide(v1, v2);
	}
}
