package com.ibm.p8.engine.core.operators;

import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * An increment or decrement of the value a reference holds, applied through
 * PHPReference.acceptUpdate. The reference is bound to the new value.
 * 
 * @param <T> the type of the result
 */
public interface IncDecOperation<T extends PHPValue> {

	/**
	 * @param ref the reference to update
	 * @param value the value it holds before the update
	 * @return the value of the expression
	 */
	T update(PHPReference ref, PHPValue value);
}
