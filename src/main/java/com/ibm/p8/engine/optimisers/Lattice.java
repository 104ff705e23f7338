/*
 * A lattice value: meet and join combine two values, and top and bottom are tested.
 */
package com.ibm.p8.engine.optimisers;

public interface Lattice {
    
    public Lattice meet(Lattice another);
    
    public Lattice join(Lattice another);
    
    public boolean isTop();
    
    public boolean isBottom();
}
