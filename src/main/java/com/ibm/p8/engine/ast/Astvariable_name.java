/*
 * Represents a member name, either a single identifier child or a three-child form whose middle
 * child is an expression that computes the name. getConstantValue returns the name as a string
 * when it is known at compile time, and callers then bake it into their opcodes. generate is used
 * only when it is not known, and it pushes exactly one value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Node AST for the non terminal variable_name
 */
public class Astvariable_name extends Ast { 
  
  // indexes of children of astvariable_name nodes
  private static final int STRING = 0;
  private static final int STRING_EXPECTED_CHILDREN = 1;
  
  private static final int EXPRESSION = 1;
  private static final int EXPRESSION_EXPECTED_CHILDREN = 3;
  
  @Override
  public void accept(AstVisitor avisitor){
    avisitor.visitAstvariable_name(this);
  }
 
  @Override
  public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx){
    CodeType code = new CodeType();
    assert(push);
    switch (getNumChildren()) {
      case (STRING_EXPECTED_CHILDREN): {
        // A single-identifier name always has a constant value, so callers that check
        // getConstantValue first never reach generate for it.
        assert false : "constant case should dealt with";
        break;
      }
      case (EXPRESSION_EXPECTED_CHILDREN): {
        // push the value of the name expression
        code.addPush1(getChild(EXPRESSION).generate(generator, true, ExecutionContext.READING));
        break;
      }
      default: {
        if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
          LOGGER.log(SAPILevel.SEVERE, "3070", new Object[]{this, getNumChildren()});
        }
        // Any other child count means a malformed tree; it is logged and generation stops with a
        // FatalError.
        throw new FatalError("Unexpected number of children in" + this + ": " + getNumChildren());
      }
    }
    code.setTick(generator.isTick());
    assert(code.getPushCount() == 1);
    return code;
  }
  
  @Override
  public PHPValue getConstantValue(){
    if (getNumChildren() == STRING_EXPECTED_CHILDREN){
      Ast astStr = getChild(STRING); 
      assert astStr instanceof AstTerminal_T_STRING;
      AstTerminal_T_STRING stringNode = (AstTerminal_T_STRING) astStr;
      return PHPString.create(stringNode.getToken().toByteString());
    } else {
      assert getNumChildren() == EXPRESSION_EXPECTED_CHILDREN;
      // direct expression, we can only optimize the case where the expression is statically known.
      PHPValue constant = getChild(EXPRESSION).getConstantValue();
      if (constant != null){
        // convert into a string in order to be used
        constant = PHPString.create(constant.getByteString().intern());
      }
      return constant;
    }
  }
}
