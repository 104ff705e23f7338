package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Ast for an else branch in alternative syntax
 * <p>
 * new_else_single:
 * <UL>
 * <LI/>(empty)
 * <LI/>ELSE COLON inner_statement_list
 * </UL>
 */
public class Astnew_else_single extends Ast
{
    // Expected children
    private static final int STATEMENT_LIST = 2;
    

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstnew_else_single(this);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        // An empty else produces no code.
        if (this.getNumChildren() == 0)
        {
            return new CodeType();
        }
        else
        {
        	// STATEMENT_LIST is 2 because ELSE and COLON come first.
        	CodeType code = getChild(STATEMENT_LIST).generate(generator, push, ctx);
        	code.setTick(generator.isTick());
            return code;
        }
    }

}
