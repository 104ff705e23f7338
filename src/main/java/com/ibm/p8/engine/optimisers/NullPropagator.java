/*
 * Builds a Propagator whose evaluator ignores every opcode.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.CodeType;

public class NullPropagator extends Propagator {
	public NullPropagator(CodeType code, LocalMap localMap) {
		super(code, localMap, new NullEvaluator());
	}
}
