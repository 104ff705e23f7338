/*
 * Generates code for a global variable declaration statement by delegating entirely to one child,
 * so this node emits no opcodes of its own.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

public class Astunticked_statement_GlobalVariableDeclaration extends Astunticked_statement {
    public Astunticked_statement_GlobalVariableDeclaration(Astunticked_statement generic) { super(generic); }

    /**
     * Index of the child holding the declared variables; the other two of the three children are
     * not generated.
     */
    private final static int TREE = 1;

    private final static int EXPECTED_CHILDREN = 3;


    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_GlobalVariableDeclaration(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert getNumChildren() == EXPECTED_CHILDREN;
        return getChild(TREE).generate(generator, push, ctx);
    }
}
