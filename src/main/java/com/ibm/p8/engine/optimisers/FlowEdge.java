/*
 * Directed control-flow edge between two ops, carrying a forward-or-back flag and an executable
 * flag. connect builds an edge and registers it on both ends, which is what the predecessor and
 * successor walks in DominatorTree read.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.Op;

public class FlowEdge {

    public static final int TRUE = 0;
    public static final int FALSE = 1;

    /**
     * Starts false, since the constructor never sets it.
     */
    private boolean isExecutable;
    private Op start;
    private Op end;
    private boolean isForward;
    
    public Op start() {
        return start;
    }

    public void setStart(Op start) {
        this.start = start;
    }

    public Op end() {
        return end;
    }

    public void setEnd(Op end) {
        this.end = end;
    }

    public boolean isForward() {
        return isForward;
    }

    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }
    
    public boolean isExecutable() {
        return isExecutable;
    }

    public void setExecutable(boolean isExecutable) {
        this.isExecutable = isExecutable;
    }

    public FlowEdge(Op start, Op end, boolean isForward) {
        this.start = start;
        this.end = end;
        this.isForward = isForward;
    }

    /**
     * Adds the same edge object to the target's incoming list and the source's outgoing list, so
     * both sides see one shared edge.
     */
    public static void connect(Op opFrom, Op opTo, boolean isForward) {
        FlowEdge edge = new FlowEdge(opFrom, opTo, isForward);
        opTo.flowEdgesIn().add(edge);
        opFrom.flowEdgesOut().add(edge);
    }
    
    @Override
    public String toString() {
        return "{" + start + "} --[" + (isForward ? "fwd" : "bck") + (isExecutable ? ",exe" : ",non") + "]-> {" + end + "}";
    }
}
