/*
 * Generic node whose code is its children's code joined in child order. Each child is generated
 * with the same push flag and context.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_logical_expr_oo
    extends Ast {

  public Astpw_logical_expr_oo() {
    super();
  }

  @Override
  public void accept(AstVisitor visitor) {
    visitor.visitAstpw_logical_expr_oo(this);
  }


  @Override
  public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    CodeType code = new CodeType();

    // depending in  push code here may end up differently
    assert( push == true);

    // With no children, the returned CodeType is empty.
    for (int i = 0; i < getNumChildren(); i++) {
      code.add(getChild(i).generate(generator,push,ctx));
    }

    return code;
  }

}
