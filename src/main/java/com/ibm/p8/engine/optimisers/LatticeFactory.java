/*
 * Each enum constant supplies a top and a bottom Lattice; as written, both constants return
 * LatticeType.TOP and LatticeType.BOTTOM.
 */
package com.ibm.p8.engine.optimisers;

public enum LatticeFactory {
    
    LATTICE_TYPE_FACTORY {
        @Override
        public Lattice top() {
            return LatticeType.TOP;
        }
        
        @Override
        public Lattice bottom() {
            return LatticeType.BOTTOM;
        }
    },
    
    LATTICE_CONST_FACTORY {
        @Override
        public Lattice top() {
            return LatticeType.TOP;
        }
        
        @Override
        public Lattice bottom() {
            return LatticeType.BOTTOM;
        }
    }; 
    
    /**
     * Package-private and abstract, so every constant must override them, and only code in this
     * package can call them.
     */
    abstract Lattice top();
    abstract Lattice bottom();
}
