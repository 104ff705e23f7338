package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astwhile_statement extends Ast {

    private static final int STATEMENTS = 1;
    private static final int EXPECTED_NUM_CHILDREN = 4;

    // Perform traversal on this ast node
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstwhile_statement(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // Only the STATEMENTS child produces code; the other three children add nothing here, and
        // push and ctx pass through unchanged.
        assert (getNumChildren() == EXPECTED_NUM_CHILDREN);

        // the code type is always the same generically from the statements
        return getChild(STATEMENTS).generate(generator, push, ctx);
    }
}
