package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.types.PHPValue;

/**
 * An operator on two values, applied through PHPValue.acceptOperatorAsFirstArg, which hands the
 * first operand, by its own type, on to the second one's acceptOperatorAsSecondArg.
 * 
 * @param <T> the type of the result
 */
public interface BinaryOperation<T extends PHPValue> {

	T operateOn(PHPValue v1, PHPValue v2);
}
