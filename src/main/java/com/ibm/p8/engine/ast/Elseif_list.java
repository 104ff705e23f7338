/*
 * Generates code for a chain of elseif clauses. Each node links to the previous clause, so
 * recursion walks from the last clause back to the first and then emits them in source order. Each
 * clause is its test, a BRFALSE over its body, and the body, which ends in a BRANCH past every
 * later clause and the else code.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Node AST for non terminal elseif_list 
 */
public abstract class Elseif_list extends Ast {
  
  /**
   * Generates the code to execute the elseif_list.
   * @param generator
   * @param passBranch 
   * @param ctx 
   * @return 
   */
  public CodeType generateElseIf(GeneratorContext generator, int passBranch, ExecutionContext ctx){
    // An empty node ends the recursion and adds no code.
    if (getNumChildren() == 0){
      return new CodeType();
    }
    CodeType condCode = getTestNode().generate(generator, true, ctx);
    CodeType trueCode = getTrueStatementsNode().generate(generator, false, ctx);
    // passBranch 0 means nothing follows, so no jump is needed.
    if (passBranch > 0){
      trueCode.add(new Op(this, Op.Opcodes.BRANCH,passBranch));
    }
    // BRFALSE skips the body, including its trailing BRANCH, and lands on the next clause's test.
    condCode.add(new Op(this, Op.Opcodes.BRFALSE, trueCode.size(), condCode.type()));
    Elseif_list previousElseIf = getPreviousListNode();
    
    // Earlier clauses must also jump over this clause: with passBranch 4, a body of 6 ops
    // including its branch and a test of 4 ops including BRFALSE, the previous clause gets 14.
    CodeType previousCode = previousElseIf.generateElseIf(generator,  passBranch+trueCode.size()+condCode.size(),ctx);
    // Earlier clauses come first, so the tests run in source order.
    previousCode.addFlat(condCode);
    previousCode.addFlat(trueCode);
    previousCode.setTick(generator.isTick());
    assert (previousCode.getPushCount() == 0);
    return previousCode;
  }
  protected abstract Elseif_list getPreviousListNode();
  protected abstract Ast getTestNode();
  protected abstract Ast getTrueStatementsNode();
  
}
