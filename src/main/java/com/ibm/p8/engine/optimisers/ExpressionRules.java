/*
 * Adds per-op Lattice get and set, plus a constant lookup, to Evaluator.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.Op;

public interface ExpressionRules extends Evaluator {

    public Lattice getLattice(Op opcode);
    
    public void setLattice(Op opcode, Lattice lattice);
    
    public Lattice getConst(Op opcode);
}
