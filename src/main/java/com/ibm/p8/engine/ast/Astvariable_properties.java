/*
 * Models one link in a chain of property accesses below an Astvariable. Child 0 is the previous
 * link, and a link whose previous node has no children is the leftmost. To get its object part, a
 * link reuses the direct-member generators of the node to its left: the leftmost uses the base
 * Astvariable, found by walking up the parents, and every other link uses its previous properties
 * node. Keys, evaluation and key counts all follow this same delegation, so they stay consistent.
 * Each member-level generator at the end only asserts false.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Node AST for object access properties 
 */
public class Astvariable_properties extends Astvariable_abstract {
  
  // indexes of children of variable_properties nodes
  private static final int PREVIOUS_PROPERTIES = 0;

  @Override
  public void accept(AstVisitor avisitor){
    avisitor.visitAstvariable_properties(this);
  }

  @Override
  public int countObjectKeys() {
    // For a chain of three links, the leftmost counts the base variable's member keys, the middle
    // counts the leftmost's and the rightmost counts the middle's, so each count includes every
    // link to its left.
    if (isLeftMostProperty()){
      return getBaseAstvariable().countDirectMemberKeys();
    } else {
      return getPreviousProperties().countDirectMemberKeys();
    }
  }

  @Override
  protected CodeType generateObjectKeys(GeneratorContext generator) {
    if (isLeftMostProperty()){
    	return getBaseAstvariable().generateDirectMemberKeys(generator);
    } else {
    	return getPreviousProperties().generateDirectMemberKeys(generator);
    }
  }
  
  @Override
  protected CodeType generateObjectEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    if (isLeftMostProperty()){
    	return getBaseAstvariable().generateDirectMemberEval(generator, push, ctx);
    } else {
    	return getPreviousProperties().generateDirectMemberEval(generator, push, ctx);
    }
  }
  
  /**
   * Return true if this property refers to the last property
   */
  public boolean isRightMostProperty(){
    // The outermost link is the one whose parent is not another link.
    return ! (getParent() instanceof Astvariable_properties);
  }
  
  /** 
   * Return true if this is the leftmost property
   */
  public boolean isLeftMostProperty(){
    // The chain ends in an empty properties node rather than null, so a previous node is always
    // present to test.
    return (getPreviousProperties().getNumChildren() == 0);
  }
  
  /**
   * Get the previous property
   */
  private Astvariable_properties getPreviousProperties(){
    return (Astvariable_properties)getChild(PREVIOUS_PROPERTIES);
  }
  
  /** 
   * Get the base astvariable after all properties
   */
  private Astvariable getBaseAstvariable(){
   // Walks up from any link to the rightmost one, whose parent is asserted to be the Astvariable.
   if (isRightMostProperty()){
      assert (getParent() instanceof Astvariable);
      return (Astvariable)getParent();
    } else {
      assert(getParent() instanceof Astvariable_properties);
      return ((Astvariable_properties)getParent()).getBaseAstvariable();
    }
  }

// things that we don't use here.  
@Override
public CodeType generateUnsetEval(GeneratorContext generator){
  assert false; return null;
}

@Override
public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty){
  assert false; return null;
}
  
@Override
public CodeType generateAssignByValue(GeneratorContext generator, boolean push){
  assert false; return null;
}


@Override
public CodeType generateAssignByRef(GeneratorContext generator, boolean push, Referability referability, ExecutionContext ctx){
  assert false; return null;
}

@Override
public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx){
  assert false; return new CodeType(); 
}

/**
 * Key counts for this node come from countObjectKeys and countDirectMemberKeys instead.
 */
@Override
public int countKeys(){
  assert false; 
  return 0;
}

@Override
public int countReverseKeys(){
  assert false;
  return 0;
}
@Override
public CodeType generateKeys(GeneratorContext generator){
  assert false;
  return new CodeType();
}

}
