/*
 * Generates the entries of an array literal by walking the children in order, skipping comma
 * terminals, and flattening each entry's code into one sequence. Entries are generated with push
 * false because each pair adds its own value to the array with ARRAY_APPEND or ARRAY_INSERT.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Ast for Non empty array pair list
 * <P>
 * <UL>
 * <LI>non_empty_array_pair_list COMMA non_empty_array_pair</LI>
 * <LI>non_empty_array_pair
 * </UL>
 */
public class Astnon_empty_array_pair_list extends Ast {

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstnon_empty_array_pair_list(this);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = new CodeType();
        for (int child = 0; child < this.getNumChildren(); child++) {
            Ast childNode = this.getChild(child);
            // Commas produce no code. A nested list child recurses through this same method, so a
            // left-recursive list still yields its pairs in source order.
            if (!(this.getChild(child) instanceof AstTerminal_T_COMMA)) {
                assert((childNode instanceof Astnon_empty_array_pair) ||
                        (childNode instanceof Astnon_empty_array_pair_ref) ||
                        (childNode instanceof Astnon_empty_array_pair_list)) : "unexpected child node: " + childNode;
                code.addFlat(childNode.generate(generator, false, ctx));
            }
        }
        code.setTick(generator.isTick());
        return code;
    }
}
