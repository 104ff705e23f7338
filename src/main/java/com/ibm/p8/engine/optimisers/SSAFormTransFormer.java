package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Converts code to SSA form. Ops with no in-edges are removed, PHI ops are inserted at the
 * iterated dominance frontier of each local's assignments, and each operand edge is replaced by an
 * edge from its dominating def. Finally, every def gets its target edges.
 */
public class SSAFormTransFormer implements Optimiser {
	private CodeType code;
	private LocalMap localMap;
	public SSAFormTransFormer(CodeType code, LocalMap localMap) {
		this.code = code;
		this.localMap = localMap;
	}

	/**
	 * One stack per local name. The top holds the def that reaches the op currently being visited,
	 * and pushes and pops are balanced for each block in the dominator-tree walk.
	 */
	private Map<ByteString,Stack<SSAEdge>> ssaEdgeStacks = new HashMap<ByteString,Stack<SSAEdge>>(){

		private static final long serialVersionUID = 154682394567L;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ssaEdgeStacks:\n");
			for(Map.Entry<ByteString,Stack<SSAEdge>> entry : entrySet()) {
				ByteString localName = entry.getKey();
				Stack<SSAEdge> edgeStack = entry.getValue();
				
				sb.append("  ");
				localName.appendName(sb);
				sb.append(":\n");	
				sb.append(edgeStack);
			}
			return sb.toString();
		}
	};
	@Override
	public boolean perform(){
		// Ops with no in-edges are removed first, so the dominator tree and PHI placement only see
		// ops that have a predecessor.
		removeDeadOps();
		DominatorTree dominatorTree = new DominatorTree(code);
		boolean hasSucceeded=dominatorTree.perform();
		assert hasSucceeded;
		if(hasSucceeded)
			hasSucceeded=insertPhiFunctions(dominatorTree);
		assert hasSucceeded;
		
		// Side indices are assigned after PHI insertion, so the inserted PHIs also get a position.
		initUsingSideIndexAsPC();
		// The renaming walk looks stacks up by name without checking, so every local in localMap
		// needs a stack before it starts.
		initCreateSSADataFlow();
		Op mainOp = code.get(0);
		// The first op has exactly one successor, and renaming starts from that successor rather
		// than from the first op itself.
		assert mainOp.flowEdgesOut().size()==1;
		Op entryOp = mainOp.flowEdgesOut().get(0).end();
		
		createSSADataFlow(entryOp);
		
		// Target edges can only be filled after renaming, because renaming replaces operand edges
		// with clones.
		initTargetEdges();
		
		assert hasSucceeded;
		return hasSucceeded;
	}
	
	/**
	 * Numbers the ops in code order, using the side index as a pc.
	 */
	private void initUsingSideIndexAsPC() {
		// An op at position 3 in code order gets side index 3.
		int pc=0;
		for(Op op : code){
			op.setSideIndex(pc);
			pc++;
		}
	}
	
	/*
	 * After SSA transformation, we can go from the defs to the uses along the target edges and visit the uses of the variable
	 */
	private void initTargetEdges() {
		for(Op op : code){
			for(SSAEdge edge : op.operandEdges()){
				edge.def().targetEdges().add(edge);
			}
		}
	}
	
	
	

	private void removeDeadOps() {
		Iterator<Op> i = code.iterator();
		// The first op is kept whatever its in-edges, since perform and insertPhiFunctions use it
		// as the entry.
		if(i.hasNext()){i.next();} // skip the first Op
		boolean removed = true;
		while(removed){
			removed = false;
			while(i.hasNext()){
				Op op = i.next();
				if(op.flowEdgesIn().size()==0){
					for(FlowEdge edgeOut : op.flowEdgesOut()){
						edgeOut.end().flowEdgesIn().remove(edgeOut);
					}
					i.remove();
					removed = true;
				}
			}
			i = code.iterator();
			if(i.hasNext()){i.next();} // skip the first Op
		}
		
	}
	/**
	 * Walks one basic block from startOp: renames operands to the top of the stacks, pushes new
	 * defs, fills this block's slot in successor PHIs, recurses into dominator children, then pops
	 * what the block pushed. Recursion depth follows dominator tree depth.
	 */
	private void createSSADataFlow(Op startOp) {
		Op op = startOp;
		/*
		 * This loop goes along the direct edges where there is no deviation. Whever it sees a conditional, it first
		 * processes all edges after the conditional, then when it comes back here, it processes the the dominator children if any
		 */
		while(true){
			// PHI operands are not renamed here; each predecessor fills them at the end of its
			// block.
			if(op.getOperation()!=Op.Opcodes.PHI){
				for(int i =0; i<op.operandEdges().size(); i++){
					SSAEdge ssaEdge = op.operandEdges().get(i);
					Op def = ssaEdge.def();
					
					// Only operands whose def is an assignment are renamed; other operand edges
					// stay as they are.
					if(!def.isAssignment()){
						continue;
					}
					ByteString v = def.getByteString();
					LocalSymbol local_v = localMap.get(v);
					// Parameter defs are not renamed, so their uses keep the original edge.
					if(local_v.isParam()){
						continue;
					}
					// The top edge is cloned because one def can have many uses and each edge
					// records a single use; the clone has a null use until setUse.
					SSAEdge v_edge = ssaEdgeStacks.get(v).peek().clone();
					v_edge.setUse(op);
					
					op.operandEdges().set(i,v_edge);
				}
			}

			// The def is pushed only after this op's operands are renamed, so an op that reads and
			// assigns the same local still reads the previous def.
			if(op.isAssignment()){
				ByteString v = op.getByteString();
				SSAEdge v_edge = new SSAEdge(op);
				ssaEdgeStacks.get(v).push(v_edge);
			}
			// A block ends at a branch, at an op with no successor, or just before a merge point.
			if(endOfBasicBlock(op)){
				for(FlowEdge flowEdge: op.flowEdgesOut()){
					Op phi = flowEdge.end();
					// Every PHI in the chain uses the slot count and index j of the first PHI.
					// When several PHIs sit before one op, each later PHI has a single in-edge
					// from the PHI before it, so its own in-edges do not match the block's
					// predecessors.
					int noperands = phi.flowEdgesIn().size();
					 
					int j = phi.flowEdgesIn().indexOf(flowEdge);
						/*
						 * Walk the chain of PHIs in front of the successor; if the successor is not a PHI, nothing is done.
						 */
						while(phi.getOperation()==Op.Opcodes.PHI){
							// On the first visit the operand list is padded with one null per
							// predecessor, so set(j) works whichever predecessor reaches the PHI
							// first.
							if(phi.operandEdges().size()==0){
								for(int i = 0; i<noperands ; i++){
									phi.operandEdges().add(null);
								}
							}
							
							ByteString v = phi.getByteString();
							SSAEdge v_edge = ssaEdgeStacks.get(v).peek().clone();
							v_edge.setUse(phi);
							
							phi.operandEdges().set(j, v_edge);
							// Each PHI has one out-edge, leading to the next PHI in the chain or
							// to the original op.
							assert phi.flowEdgesOut().size()==1;
							
							phi = phi.flowEdgesOut().get(0).end();
						}
				}
				// Dominator children are visited while this block's defs are still on the stacks,
				// so each child sees the defs that dominate it.
				for(Op child : op.dominatorTreeChildren()){
					createSSADataFlow(child);
				}
				/*
				 * If we come back here, we need to backtrack along the flow and pop from the stack, before returning
				 */
				op=startOp;
				while(true){
					if(op.isAssignment()){
						ByteString v = op.getByteString();
						ssaEdgeStacks.get(v).pop();
					}
					if(op.flowEdgesOut().size()==1 && !endOfBasicBlock(op)){
						op=op.flowEdgesOut().get(0).end();
					}else{
						break;
					}
				}
				break;
			}
			// Inside a block the next op is both the only successor and the first dominator child.
			assert op.flowEdgesOut().get(0).end()==op.dominatorTreeChildren().get(0):"assert error on "+ op;
			op=op.flowEdgesOut().get(0).end();
		}
		
	}
	
	private boolean startOfBasicBlock(Op op){
		if(op.flowEdgesIn().size()>1){
			return true;
		}else if(op.flowEdgesIn().size()==1){
			Op prec = op.flowEdgesIn().get(0).start();
			if(prec.getOperation()==Op.Opcodes.BRFALSE||prec.getOperation()==Op.Opcodes.BRTRUE)
				return true;
		}
		return false;
	}
	
	/**
	 * Ends a block when there are several successors, none at all, or when the single successor
	 * has more than one in-edge. An op before an inserted PHI therefore ends a block whenever the
	 * PHI merges several paths.
	 */
	private boolean endOfBasicBlock(Op op){
		if(op.flowEdgesOut().size()>1){
			return true;
		}else if(op.flowEdgesOut().size()==0){
			return true;
		}else{
			Op succ = op.flowEdgesOut().get(0).end();
			if(succ.flowEdgesIn().size()>1){
				return true;
			}
		}
		return false;
	}
	
	
	private void initCreateSSADataFlow(){
		for(Map.Entry<ByteString, LocalSymbol> entry: localMap.entrySet()){
			ByteString v = entry.getKey();
			ssaEdgeStacks.put(v, new Stack<SSAEdge>());
		}	
	}
	
	/**
	 * For each local, places one PHI before each op in the DF+ of its assignments. Several locals
	 * at the same point produce a chain of PHIs in front of it.
	 */
	private boolean insertPhiFunctions(DominatorTree dominatorTree) {
		Op entryOp = code.get(0);
		for(ByteString v: localMap.keySet()){
			Set<Op> assign_v = new HashSet<Op>();
			// The first op stands for each local's initial value, so a PHI is placed where an
			// assignment merges with a path that never assigned the local.
			assign_v.add(entryOp); // Put the Start node in there to account for initialization
			for(LocalMap.LocalKey varOpPair : localMap.getSSALocalKeySet()){
				// Ops with the ENTRY opcode are left out, since the first op already stands for
				// initialization.
				if(varOpPair.getName().equals(v) && varOpPair.getOp().getOperation()!=Op.Opcodes.ENTRY){
					assign_v.add(varOpPair.getOp());
				}
			}
			
			Set<Op> phiPointsBasedOnG = dominatorTree.getDFplusBasedOnG(assign_v);
			Set<Op> phiPoints = dominatorTree.getDFplus(assign_v);
			// The two DF+ computations are compared only when assertions are on; phiPoints is the
			// set that is used.
			assert phiPointsBasedOnG.equals(phiPoints);
			
			for(Op phiPoint: phiPoints){
				Op phi = new Op(null,Op.Opcodes.PHI, v);
				LocalSymbol local = new LocalSymbol(v);
				local.setSSAEdge(new SSAEdge(phi));
				localMap.putSSALocal(v, phi, local);
				/*
				 * Point in-edge to point to the phi function
				 */
				for(FlowEdge edgeIn: phiPoint.flowEdgesIn()){
					edgeIn.setEnd(phi);
					phi.flowEdgesIn().add(edgeIn);
				}
				phiPoint.flowEdgesIn().clear();	
				
				/*
				 * Create the out-edge from phi to phiPoint, which becomes the single in-edge of phiPoint.
				 */
				FlowEdge outEdge = new FlowEdge(phi,phiPoint,true);
				phi.flowEdgesOut().add(outEdge);
				phiPoint.flowEdgesIn().add(outEdge);
				
				/*
				 * Changing the immediate dominator of the phiPoint to point at the phi function. Also update the dominator children.
				 */
				Op idominator = phiPoint.getImmediateDominator();
				phi.setImmediateDominator(idominator);
				idominator.dominatorTreeChildren().remove(phiPoint);
				idominator.dominatorTreeChildren().add(phi);
				phi.dominatorTreeChildren().add(phiPoint);
				phiPoint.setImmediateDominator(phi);
				
				
				// The phi goes directly before phiPoint in code order, so the side indices set
				// later put it first. For example, a phiPoint at index 5 moves to 6 and the phi
				// takes 5.
				int pc = code.indexOf(phiPoint);
				code.add(pc, phi);
				code.toString();
			}
			
		}
		code.toString();
		return true;
	}
}
