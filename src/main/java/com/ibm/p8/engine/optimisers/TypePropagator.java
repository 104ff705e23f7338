package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.CodeType;

/*
    Propagator working on types.
 */
public class TypePropagator extends Propagator {

    /**
     * Constructs a new type propagator
     *
     * @param code CodeBody object model of the loaded php class.
     */
    public TypePropagator(CodeType code, LocalMap localMap) {

        // Type rules are built over the same localMap that is passed to the propagator.
        super(code, localMap, new TypeExpressionRules(localMap));

    }

}
