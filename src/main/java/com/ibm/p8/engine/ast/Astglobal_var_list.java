/*
 * Turns the variable list of a global statement into code by walking a left-recursive list tree. A
 * one-child node generates its single global_var. A three-child node first generates the earlier
 * list and then the variable after the comma, so the variables are registered in source order. Any
 * other child count is logged and stops generation with a FatalError.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Ast for Global variable list.
 * <p>
 * global_var_list:
 * <UL>
 * <LI/>global_var_list COMMA global_var
 * <LI/>global_var
 * </UL>
 */
public class Astglobal_var_list extends Ast
{
    // Expected children
    private static final int NODE_PREVIOUS_LIST = 0;
    /**
     * Child 1 is the comma, which gets no code of its own.
     */
    private static final int NODE_CURRENT = 2;
    private static final int NODE_EXPECTED_CHILDREN = 3;

    private static final int LEAF_CURRENT = 0;
    private static final int LEAF_EXPECTED_CHILDREN = 1;
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstglobal_var_list(this);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = new CodeType();
        switch (this.getNumChildren())
        {
            // This is the innermost node of the list, holding the first variable written.
            case LEAF_EXPECTED_CHILDREN:
            {
                // The push flag is passed through unchanged; a global_var asserts that its code
                // pushes nothing.
                code.add(this.getChild(LEAF_CURRENT).generate(generator,
                        push, ctx));
                break;
            }
            case NODE_EXPECTED_CHILDREN:
            {
                // The earlier list is generated before the current variable to keep left-to-right
                // order. For global $a, $b, $c the tree nests as ((a), b), c, and the code comes
                // out as a, b, c.
                code.add(this.getChild(NODE_PREVIOUS_LIST).generate(generator,
                        push, ctx));
                code.add(this.getChild(NODE_CURRENT).generate(generator, push,
                        ctx));
                break;
            }
            default:
            {
            	if (LOGGER.isLoggable(SAPILevel.SEVERE))
            	{
            		Object[] inserts = {this, getNumChildren()};
            		LOGGER.log(SAPILevel.SEVERE, "3062", inserts);
            	}
            	// Only a malformed tree reaches this point; the SEVERE entry is logged before the
            	// throw.
            	throw new FatalError("Unexpected number of children in " + this + ": " + this.getNumChildren());
            }
        }
        return code;
    }
}
