package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.types.PHPValue;

/**
 * An operator on one value, applied through PHPValue.acceptOperator.
 * 
 * @param <T> the type of the result
 */
public interface UnaryOperation<T extends PHPValue> {

	T operateOn(PHPValue v1);
}
