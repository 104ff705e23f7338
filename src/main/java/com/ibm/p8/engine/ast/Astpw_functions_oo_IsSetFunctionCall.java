/*
 * Compiles an isset call by delegating entirely to its third child, which must be an
 * Astisset_variables node. push and ctx pass through unchanged, so that child decides whether a
 * value is left on the stack.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_functions_oo_IsSetFunctionCall extends Astpw_functions_oo {

    public Astpw_functions_oo_IsSetFunctionCall(Astpw_functions_oo generic) {
        super(generic);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_functions_oo_IsSetFunctionCall(this);
    }

    public static final int NODE_TO_CHECK = 2;


    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        Ast nodeToCheck = getChild(NODE_TO_CHECK);
        assert (nodeToCheck instanceof Astisset_variables);

        // No DROP is added here, since push was already handed to the child.
        CodeType code = nodeToCheck.generate(generator, push, ctx);
        // Unlike the sibling call nodes, this one marks the returned code with the generator's
        // tick flag.
        code.setTick(generator.isTick());
        return code;
    }

}
