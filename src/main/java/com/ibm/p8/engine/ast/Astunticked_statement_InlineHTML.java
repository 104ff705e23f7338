/*
 * Generates code for an inline HTML statement by handing generation, with the caller's push flag
 * and context, straight to its HTML token child.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

public class Astunticked_statement_InlineHTML extends Astunticked_statement
{
    public Astunticked_statement_InlineHTML(Astunticked_statement generic) { super(generic); }

   /**
    * The first child is the only one used, and the child count is not asserted here.
    */
   private static final int HTML_TOKEN = 0;

   public void accept(AstVisitor visitor) {
      visitor.visitAstunticked_statement_InlineHTML(this);
   }

    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        return getChild(HTML_TOKEN).generate(generator, push, ctx);
    }
}
