/*
 * Generates an if statement as flat code with relative jumps: the test, BRFALSE, the true block,
 * then the elseif chain and the else code. Earlier jumps need the sizes of later parts, so the
 * else code is generated before the elseif chain, and both before the jumps are added.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Node AST for non terminal e.g.
 * 
 * {@literal 
 * statement: 
 *  T_IF parenthesis_expr statement elseif_list else_single 
 * }
 */
public abstract class IfStatement extends Ast {
    
    /**
     * Constructor
     * @param generic
     */
    public IfStatement(Ast generic) {
        super(generic);
    }
    

 @Override
  public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx){
    CodeType condCode = getTestNode().generate(generator, true, ctx);
    CodeType trueCode = getTrueStatementsNode().generate(generator, false, ctx);
    
    // Each elseif body must jump over the else code, so its size is needed first.
    CodeType elseCode = getElseNode().generate(generator, false, ctx);
    CodeType elseIfCode = getElseifListNode().generateElseIf(generator, elseCode.size(), ctx);
    
    // The true block jumps past the elseif and else code only if there is any.
    if (elseIfCode.size() + elseCode.size() > 0 ){
      trueCode.add(new Op(this, Op.Opcodes.BRANCH,elseIfCode.size()+elseCode.size()));
    }
    // BRFALSE skips the true block and its trailing BRANCH; with a 5-op block plus the branch, the
    // offset is 6 and lands on the first elseif test or the else code.
    condCode.add(new Op(this, Op.Opcodes.BRFALSE, trueCode.size(), condCode.type()));
    
    condCode.addFlat(trueCode);
    condCode.addFlat(elseIfCode);
    condCode.addFlat(elseCode);
    

    
    assert(condCode.getPushCount() == 0);
    return condCode;
  }
  
  
  
  protected abstract Ast getTestNode();
  protected abstract Ast getTrueStatementsNode();
  protected abstract Elseif_list getElseifListNode();
  protected abstract Ast getElseNode();
}
