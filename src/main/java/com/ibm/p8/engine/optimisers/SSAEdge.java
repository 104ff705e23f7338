/*
 * Links one defining Op to one using Op in SSA data flow. removeEdge drops it from the def's
 * targetEdges and the use's operandEdges. clone copies only the def, leaving the use to be set.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.Op;

public class SSAEdge implements Cloneable{
	private Op def;
	private Op use;
	
	
	public Op use(){
		return use;
	}
	
	public void setUse(Op use){
		this.use=use;
	}
	
	public Op def(){
		return def;
	}
	
	public SSAEdge(Op def){
		this.def=def;
	}
	
	@Override
	public SSAEdge clone() {
		return new SSAEdge(def);
	}
	
	@Override
	public String toString() {
		return "{" + def + "} ==> {" + use + "}";
	}
	
	public void removeEdge(){
		boolean isRemoved = def.targetEdges().remove(this); 
		assert isRemoved:"invalid edge. Should have removed this edge: [ "+this+" ] from its def's targetEdges";
		
		isRemoved = use.operandEdges().remove(this); 
		assert isRemoved:"invalid edge. Should have removed this edge: [ "+this+" ] from its use's operandEdges";
	}
}
