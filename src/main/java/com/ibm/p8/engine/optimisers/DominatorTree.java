/*
 * Computes immediate dominators and dominance frontiers for the control-flow graph of a CodeType,
 * rooted at its first op. perform first numbers the ops in depth-first post-order with
 * PostOrderVisitor and stores each op's number as its side index. It then sweeps the ops in
 * reverse post-order, narrowing each op's dominator with intersect, until a sweep changes nothing.
 * The results go both into the idom array, indexed by side index, and onto each Op, and each op is
 * added to its dominator's tree-children list. Frontier sets are then built by climbing the
 * dominator chain from each predecessor of a join op; getDF, getG, getDFplus and getDFplusBasedOnG
 * read them, so perform must run first.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DominatorTree implements Optimiser {

    /**
     * Marks an idom slot not yet computed; no real post-order index is negative.
     */
    private final static int UNDEFINED = -1;
    private CodeType code;
    private Op entryOp;
    /**
     * Ops in post-order: slot i holds the op whose side index is i, so the entry op comes last.
     */
    private Op[] postOrderedCode;
    /**
     * Immediate dominator of each op, given as a post-order index and indexed by the op's own side
     * index; the entry maps to itself.
     */
    private int[] idom;
    /**
     * Dominance frontier of each op, indexed by side index and filled by
     * calculateDominanceFrontierSets.
     */
    private Set<Op>[] dominanceFrontiers;

    /**
     * Depth-first walk from the entry op that places an op only after every op reachable through
     * its outgoing edges has been placed.
     */
    class PostOrderVisitor {

        private Op[] orderedCode;
        private int ivisit = 0;
        private int visitCount;

        PostOrderVisitor() {
            // Sized for every op in the code; slots past the last reached op stay null.
            orderedCode = new Op[code.size()];
            // Takes a fresh stamp one above the entry's current count, so marks need no clearing:
            // an op counts as visited in this walk only when it carries exactly this value.
            visitCount = entryOp.getVisitCount() + 1;
        }

        void perform() {
            visitNode(entryOp);
        }

        Op[] getOrderedCode() {
            return orderedCode;
        }

        private void visitNode(final Op node) {
            // Marked before its children are walked, so an edge looping back to this op does not
            // recurse into it again.
            node.setVisitCount(visitCount);

            for (FlowEdge edge : node.flowEdgesOut()) {
                Op child = edge.end();
                if (child.getVisitCount() != visitCount) {
                    visitNode(child);
                }
            }

            // Placed after all children return, which puts the entry op last; with edges E→A, E→B,
            // A→C and B→C, and A taken first, the order is C, A, B, E.
            orderedCode[ivisit] = node;
            // The side index is the post-order number that idom and dominanceFrontiers are indexed
            // by.
            node.setSideIndex(ivisit);

            ivisit++;
        }

        @Override
        public String toString() {
            // Lists each op by its position in the code next to its post-order index.
            StringBuilder sb = new StringBuilder();
            int pc = 0;
            for (Op node : code) {
                sb.append(String.format("%3d [%3d]: %s\n", pc, node.getSideIndex(), node));
                pc++;
            }
            return sb.toString();
        }
    }

    public DominatorTree(CodeType code) {
        this.code = code;
        // The first op of the code is the root of the dominator tree.
        this.entryOp = code.get(0);
    }


    /**
     * Runs both steps in order, since the frontier step reads the idom array that the first step
     * fills. It returns false only if a step does, and both steps as shown always return true.
     */
    public boolean perform() {
        // Flow edges must already exist, because both steps walk flowEdgesIn and flowEdgesOut.
        assert code.hasCFG();

        /*
         * Step 1: calculate immediate dominators
         */
        if (!calculateImmediateDominators()) return false;
        // Needs each op's immediate dominator, which the preceding call sets on the op.
        calculateTree();

        /*
         * Step 2: calculate dominance frontier sets
         */
        if (!calculateDominanceFrontierSets()) return false;

        return true;
    }

    /**
     * Adds every op to the child list of its immediate dominator; the entry op is its own
     * immediate dominator, so it lands in its own list too.
     */
    private void calculateTree() {
        for (Op op : code) {
            Op parent = op.getImmediateDominator();
            parent.dominatorTreeChildren().add(op);
        }
    }

    /**
     * Iterative dominator computation over post-order indexes; it always returns true.
     */
    private boolean calculateImmediateDominators() {
        /*
         * Step 1: get code in post order.
         */
        PostOrderVisitor visitor = new PostOrderVisitor();
        visitor.perform();
        postOrderedCode = visitor.getOrderedCode();

        /*
         * Step 2: calculate idoms.
         */
        idom = new int[code.size()];
        Arrays.fill(idom, UNDEFINED);

        // Holds only if every op in the code is reachable from the entry, because the entry is
        // placed last, at the number of reached ops minus one.
        assert entryOp.getSideIndex() == code.size() - 1;
        // The entry dominates itself, and this seed is the only defined idom when the first sweep
        // starts.
        idom[code.size() - 1] = code.size() - 1;

        boolean isModified = true;
        // Repeats whole sweeps until one changes nothing; a predecessor reached by a back edge may
        // still be UNDEFINED on an early sweep, so loops need more than one.
        while (isModified) {
            isModified = false;
            // Walks every op but the entry in reverse post-order, so in loop-free code each op's
            // predecessors are handled before the op itself.
            for (int b = postOrderedCode.length - 2; b >= 0; --b) {

                boolean isFirst = true;
                // The candidate stays UNDEFINED only for an op with no incoming edges.
                int new_idom = UNDEFINED;
                for (FlowEdge edge : postOrderedCode[b].flowEdgesIn()) {
                    Op predecessor = edge.start();
                    int p = predecessor.getSideIndex();

                    // The first predecessor with a known idom seeds the candidate. Later
                    // predecessors are merged only once their own idom is known.
                    if (isFirst && idom[p] != UNDEFINED) {
                        isFirst = false;
                        new_idom = p;
                    } else {
                        if (idom[p] != UNDEFINED) {
                            // For the diamond above, numbered C=0, A=1, B=2, E=3: C first takes A
                            // (1), then intersect(2, 1) climbs both sides to 3, so C's idom is E.
                            new_idom = intersect(p, new_idom, idom);
                        }
                    }
                }

                // Any change forces another sweep, since ops later in the order may have read the
                // old value.
                if (idom[b] != new_idom) {
                    idom[b] = new_idom;
                    isModified = true;
                }

            }

        }

        // Convert array elements from int to Op
        for (int n = 0; n < idom.length; ++n) {
            Op node = postOrderedCode[n];
            // Maps the post-order index back to an Op through postOrderedCode; the entry gets
            // itself.
            Op immediateDominator = postOrderedCode[idom[n]];
            node.setImmediateDominator(immediateDominator);
        }

        return true;
    }

    /**
     * Get the closest dominator of <code>node</code>.
     * 
     * @param node
     */
    public Op getImmediateDominator(final Op node) {
        int inode = node.getSideIndex();
        // Reads the array built by perform; the assert checks it against the value stored on the
        // op when that array was converted.
        Op immediateDominator = postOrderedCode[idom[inode]];
        assert node.getImmediateDominator() == immediateDominator;
        return immediateDominator;
    }

    /**
     * An op with at least two predecessors joins the frontier of each op on the dominator chain
     * from each predecessor up to, but not including, the join op's immediate dominator; it always
     * returns true.
     */
    public boolean calculateDominanceFrontierSets() {
        /*
         * Compute dominance frontier sets for each node.
         */
        dominanceFrontiers = new Set[idom.length];

        // Every op gets an empty set first, so an op that is in no frontier still yields an empty
        // set from getDF.
        for (Op node : code) {
            int inode = node.getSideIndex();
            Set<Op> dominanceFrontier = new HashSet<Op>();

            dominanceFrontiers[inode] = dominanceFrontier;
        }

        for (Op node : code) {
            // Ops with fewer than two predecessors are not join points, so they never appear in
            // any frontier.
            if (node.flowEdgesIn().size() < 2) continue;

            for (FlowEdge edge : node.flowEdgesIn()) {
                Op predecessor = edge.start();
                int runner = predecessor.getSideIndex();
                int b = node.getSideIndex();

                // Stops at the join op's idom. In the diamond, the climb from A (1) reaches idom 3
                // at once, so C enters A's frontier only, and the same happens for B. A loop
                // header reached by a back edge is climbed past, so it lands in its own frontier.
                while (runner != idom[b]) {
                    dominanceFrontiers[runner].add(node);
                    runner = idom[runner];
                }

            }

        }

        return true;
    }

    /**
     * @param nodes
     * @return dominance frontier of the set <code>nodes</code>.
     */
    public Set<Op> getDF(Set<Op> nodes) {
        // Unions the stored frontiers of the given ops into a new set, so the stored sets are left
        // as they are; empty input gives an empty set.
        Set<Op> DF = new HashSet<Op>();
        for (Op node : nodes) {
            int inode = node.getSideIndex();
            DF.addAll(dominanceFrontiers[inode]);
        }

        return DF;
    }

    public Set<Op> getG(Set<Op> S) {
        // Like getDF, except that an op found in its own frontier, such as a loop header, is left
        // out for that op.
        Set<Op> G = new HashSet<Op>();
        for (Op s : S) {
            int is = s.getSideIndex();
            for (Op t : dominanceFrontiers[is]) {
                if (s == t) continue;
                G.add(t);
            }
        }

        return G;
    }

    public Set<Op> getDFplusBasedOnG(Set<Op> S) {
        // Starts from G, then repeatedly replaces Gi with getDF(Gi) plus G until a pass returns
        // the same set; the result is the frontier of S joined with the frontier of that final
        // set.
        Set<Op> G = getG(S);

        Set<Op> Gi = G;
        while (true) {
            Set<Op> Gnext = getDF(Gi);
            Gnext.remove(S);
            Gnext.addAll(G);
            if (Gnext.equals(Gi)) break;
            Gi = Gnext;
        }

        Set<Op> DF = getDF(S);
        DF.addAll(getDF(Gi));

        return DF;
    }


    /**
     * Computes the iterated dominance frontier (idf(node)) of the given <code>node</code>:
     * <ul>
     * <li>idf(node) = df(node)
     * <li>idf(node+) = df(node U idf(node))
     * </ul>
     * 
     * @param S starting set of nodes
     * @return S+
     */
    public Set<Op> getDFplus(Set<Op> S) {
        Set<Op> DF = getDF(S);

        Set<Op> DFi = DF;
        while (true) {
            Set<Op> DFnext = getDF(DFi);
            DFnext.addAll(DF);
            // Each pass is getDF of the previous set plus DF(S), and getDF of a larger set is
            // never smaller, so the sets only grow; equal sizes therefore mean equal sets, and the
            // finite number of ops ends the loop.
            if (DFnext.size() == DFi.size()) return DFi;
            DFi = DFnext;
        }
    }

    // ----------------------------------------------------------------------
    //
    // PRIVATE/PROTECTED METHODS
    //
    // ----------------------------------------------------------------------

    private int intersect(int b1, int b2, int[] idom) {
        // Finds the nearest common dominator of two post-order indexes: a dominator sits above its
        // op in the depth-first tree and so has a higher post-order number, so the lower side
        // keeps climbing idom links until the two meet. Both inputs need defined idoms.
        while (b1 != b2) {
            while (b1 < b2)
                b1 = idom[b1];

            while (b2 < b1)
                b2 = idom[b2];
        }

        return b1;
    }

    // ----------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    // ----------------------------------------------------------------------

    /**
     * Pretty print.
     */
    @Override
    public String toString() {
        // Prints, for each op in code order, its position, its post-order index and, once
        // computed, its idom index.
        StringBuilder sb = new StringBuilder();
        int pc = 0;

        Map<Op, Integer> pcmap = new HashMap<Op, Integer>();
        for (Op n : code) {
            pcmap.put(n, pc);
            pc++;
        }

        pc = 0;
        for (Op node : code) {
            sb.append(String.format("%3d", pc));
            int index = node.getSideIndex();
            sb.append(String.format(" [%3d]", index));
            if (idom != null) sb.append(String.format(" idom = [%3d]", idom[index]));
            sb.append(": ");
            sb.append(node);

            sb.append("\n");
            pc++;
        }

        return sb.toString();
    }
}
