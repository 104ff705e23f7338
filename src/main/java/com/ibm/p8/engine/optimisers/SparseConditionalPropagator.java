package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/*
    Implementation of a sparse conditional propagator over the SSA form of the code.
 */
public class SparseConditionalPropagator implements Optimiser {

    private LatticeFactory latticeFactory; // provider of Lattice objects used in evaluation.
    private ExpressionRules expressionRules; // As we walk the expression tree, we use these rules to process each expression.
    private CodeType code; // the code being optimised.
    private LocalMap localMap; // the local variables
    private Op entryOp;
    private Queue<FlowEdge> flowWorkList; // The flow worklist of FlowEdge items.
    private Queue<SSAEdge> ssaWorkList; // The SSA worklist of SSAEdge  items.

    /**
     * Constructs a new propagator
     *
     * @param code CodeBody object model of the loaded php class.
     */
    public SparseConditionalPropagator(CodeType code, LocalMap localMap, LatticeFactory latticeFactory, ExpressionRules expressionRules) {

        this.code = code;
        this.localMap = localMap;
        this.latticeFactory = latticeFactory;
        this.expressionRules = expressionRules;
    }

    /*
        main method used to process the CFG.
     */
    @Override
    public boolean perform() {

        // The CFG must already be built, because the SSA transform and the edge rewiring below
        // walk its flow edges.
        assert (code.hasCFG());

        Optimiser ssaFormTransformer = new SSAFormTransFormer(code, localMap);
        ssaFormTransformer.perform();

        // Dead stores are removed before numbering, so side indices stay contiguous over the
        // remaining ops and branch offsets refer only to ops that survive.
        removeDeadStores();

        this.initUsingSideIndexAsPC();
        // This relies on the side indices just assigned, so it must follow initUsingSideIndexAsPC.
        adjustBranches();
        // The entry op is read only after removal, since removal can change which op comes first.
        entryOp = code.get(0);
        // Every op starts at top so the first meet in visitExpression takes the evaluated value.
        clearTargetValuesToTop();
        this.initialiseFlowWorkList();
        propagate();

        return true;
    }

    // number the ops sequentially in their sideIndex so it can serve as the PC.
    private void initUsingSideIndexAsPC() {
        int pc = 0;
        for (Op op : code) {
            op.setSideIndex(pc);
            pc++;
        }
    }

    private void clearTargetValuesToTop() {

        for (Op op : code) {
            expressionRules.setLattice(op, latticeFactory.top());
        }
    }

    /*
        The localMap collects all local variables since we don't yet know which ones in the opcodes are stores.
        therefore need to go through and see which ones have no target edges.
     */
    private void removeDeadStores() {

        Queue<Op> removeQueue = new LinkedList<>();

        // remove assignments whose values are never used
        Iterator<Op> i = code.iterator();
        while (i.hasNext()) {
            Op op = i.next();
            if (op.isAssignment() && op.targetEdges().size() == 0 && isRemovable(op)) {
                removeFromCode(op, removeQueue);
                // The iterator removes the op, so the loop does not modify the code list behind
                // its back.
                i.remove();

                // we know this is an assignment and since its gone, so should the LocalSymbol
                ByteString localName = op.getByteString();
                LocalSymbol local = this.localMap.removeSSALocal(localName, op);
                assert (local != null) : "the local was not in the SSAlocals for op: " + op;
            }
        }

        // using the removeQueue, remove any ops whose results are no longer used
        while (!removeQueue.isEmpty()) {

            Op opToDiscard = removeQueue.remove();
            // An assignment left without uses stays when its value has side effects.
            if (opToDiscard.isAssignment() && !isRemovable(opToDiscard)) {
                continue;
            }
            removeFromCode(opToDiscard, removeQueue);
            code.remove(opToDiscard);
            // A removed assignment takes its LocalSymbol with it, as in the loop above.
            if (opToDiscard.isAssignment()) {
                LocalSymbol local = this.localMap.removeSSALocal(opToDiscard.getByteString(), opToDiscard);
                assert (local != null) : "the local was not in the SSAlocals for op: " + opToDiscard;
            }
        }
    }

    /*
        whether removeDeadStores() may remove the op: each value it takes from the stack comes from
        an op used by it alone, free of side effects and removable in turn. Warnings and notices
        (a division by zero, an undefined variable) are side effects. A phi reads only locals.
     */
    private boolean isRemovable(Op op) {

        if (op.getOperation() == Op.Opcodes.PHI) {
            return true;
        }
        for (SSAEdge ssaEdge : op.operandEdges()) {
            Op def = ssaEdge.def();
            switch (def.getOperation()) {
                case PUSH:
                case CASTBOOL:
                case LOGNOT:
                case ASSIGN_VAL_LOCAL:
                    if (def.targetEdges().size() == 1 && isRemovable(def)) {
                        continue;
                    }
                    return false;
                default:
                    return false;
            }
        }
        return true;
    }

    /*
        utility used by removeDeadStores() to unlink an op from the SSA and flow graphs.
     */
    private void removeFromCode(Op op, Queue<Op> removeQueue) {

        // An op whose flow edges were cleared has already been unlinked.
        if ((op.flowEdgesIn().size() + op.flowEdgesOut().size()) == 0) {
            return; // it has already been removed.
        }

        // Remove any SSA operand edges so we dont progagate anymore
        for (SSAEdge ssaEdge : op.operandEdges()) {
            Op def = ssaEdge.def();
            boolean isRemoved = def.targetEdges().remove(ssaEdge);
            assert (isRemoved) : "invalid edge. Should have removed this edge: [ " + ssaEdge + " ] from its def's targetEdges";

            // when all edges are removed, add this op to the removeQueue so we can process it furthur.
            if (def.targetEdges().size() == 0) {
                // The def now has no uses, so it is also dead and is queued for removal.
                removeQueue.add(ssaEdge.def());
            }
        }

        // rewire the code to skip over the op being removed.
        // assume no conditional branch
        assert (op.flowEdgesOut().size() < 2) : "did not expect a conditional branch here: " + op;
        assert (op.flowEdgesOut().size() == 1) : "did not expect code to terminate here: " + op;
        assert (op.flowEdgesOut().get(0).end().flowEdgesOut().size() != 2) : "did not expect a conditional branch after this op: " + op;

        Op succ = op.flowEdgesOut().get(0).end();
        assert (succ.flowEdgesIn().get(0).start() == op) : "expected first pred to " + succ + " to be " + op;

        // The first predecessor takes the op's slot 0 in succ's in-list and the others are
        // appended. For example, preds [A, B] and succ in-list [op, C] become [A, C, B].
        for (int i = 0; i < op.flowEdgesIn().size(); i++) {
            FlowEdge predEdge = op.flowEdgesIn().get(i);
            predEdge.setEnd(succ);
            if (i == 0) {
                succ.flowEdgesIn().set(0, predEdge);
            } else {
                succ.flowEdgesIn().add(predEdge);
            }
        }
        // Clearing both lists marks the op as removed for the early return above.
        op.flowEdgesIn().clear();
        op.flowEdgesOut().clear();

    }

    private void adjustBranches() {

        for (Op op : code) {
            FlowEdge flowEdge;
            switch (op.getOperation()) {
                case BRANCH:
                    flowEdge = op.flowEdgesOut().get(0);
                    break;
                case BRFALSE:
                    // BRFALSE's taken target is its second out edge, while BRANCH and BRTRUE use
                    // the first.
                    flowEdge = op.flowEdgesOut().get(1);
                    break;
                case BRTRUE:
                    flowEdge = op.flowEdgesOut().get(0);
                    break;
                default:
                    continue;
            }
            Op targetOp = flowEdge.end();
            // The offset counts from the op after the branch. A branch at 5 to an op at 9 gives 3.
            int relativePC = targetOp.getSideIndex() - op.getSideIndex() - 1;
            op.resolveBranch(relativePC);

        }

    }

    // process all edges in the flowWorkList and ssaWorkList until all items are removed.
    private void propagate() {

        // The flow worklist is drained completely before each single SSA edge is handled.
        while (!((flowWorkList.isEmpty()) && (ssaWorkList.isEmpty()))) {
            while (!(flowWorkList.isEmpty())) {
                FlowEdge edge = flowWorkList.remove();
                processFlowEdge(edge);
            } // end while flow worlist
            if (!(ssaWorkList.isEmpty())) {
                SSAEdge edge = ssaWorkList.remove();
                processSSAEdge(edge);
            }
        }

    }

    private void processFlowEdge(FlowEdge edge) {

        // Each flow edge is processed only once.
        if (edge.isExecutable()) {
            return;
        }

        edge.setExecutable(true);

        Op destination = edge.end();

        // first time we've reached this execution point.
        // need to check th count of the executable edges, make sure that we expect the vist of the expression here.
        if (this.getNumberOfIncomingExecutableEdges(destination) == 1) {
            visitExpression(destination);
        }

        // A single successor is always followed. Conditional successors are enqueued only by
        // visitExpression.
        if (destination.flowEdgesOut().size() == 1) {
            FlowEdge flowEdge = destination.flowEdgesOut().get(0);
            flowWorkList.add(flowEdge);
        }

    }

    private void processSSAEdge(SSAEdge edge) {

        Op destination = edge.use();

        // SSA edges into an op that is not yet reachable are ignored.
        if ((this.getNumberOfIncomingExecutableEdges(destination))>0) {
            visitExpression(destination);
        }
    }

    private void visitExpression(Op op) {

        Lattice oldValue = expressionRules.getLattice(op);
        op.getOperation().evaluateWith(expressionRules, op);

        Lattice newValue = expressionRules.getLattice(op);
        // The meet with the old value means a value never rises. The identity test below needs
        // meet to return oldValue itself when nothing changes.
        Lattice targetValue = newValue.meet(oldValue);

        if (targetValue != oldValue) {
            expressionRules.setLattice(op, targetValue);

            // enqueue very ssa edge
            for (SSAEdge ssaEdge : op.targetEdges()) {
                ssaWorkList.add(ssaEdge);
            }

            // At a conditional branch, the outgoing flow edges are only enqueued
            // once the condition's constant value has dropped to bottom.
            if (op.flowEdgesOut().size() > 1) {

                Lattice targetConst = expressionRules.getConst(op);
                // A conditional op must have a const value other than top once it has been
                // evaluated.
                assert (!targetConst.isTop());

                // Bottom is compared by identity with the const factory's instance.
                if (targetConst == LatticeFactory.LATTICE_CONST_FACTORY.bottom()) {
                    flowWorkList.addAll(op.flowEdgesOut()); // the condition is not constant, so every path may be taken.
                }
            }

        }

    }

    private void initialiseFlowWorkList() {

        flowWorkList = new LinkedList<>();
        ssaWorkList = new LinkedList<>();

        // The entry op must have exactly one successor.
        assert (entryOp.flowEdgesOut().size() == 1);
        FlowEdge flowEdge = entryOp.flowEdgesOut().get(0);
        flowWorkList.add(flowEdge);

    }

    private int getNumberOfIncomingExecutableEdges(Op destination) {

        int executable_count = 0;

        for (FlowEdge incomingEdge : destination.flowEdgesIn()) {
            executable_count += incomingEdge.isExecutable() ? 1 : 0;
        }

        return executable_count;
    }

}
