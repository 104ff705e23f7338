package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.CodeType;

/*
    Sparse conditional propagator working on types.
 */
public class SparseConditionalTypePropagator extends SparseConditionalPropagator {

    /**
     * Constructs a new type propagator
     *
     * @param code CodeBody object model of the loaded php class.
     */
    public SparseConditionalTypePropagator(CodeType code, LocalMap localMap) {

        // The type lattice is paired with type rules built over the same localMap.
        super(code, localMap,LatticeFactory.LATTICE_TYPE_FACTORY, new TypeExpressionRules(localMap));

    }

}
