/*
 * Generates code for a static variable declaration by checking the node's shape and then
 * delegating to the child that holds the declared variables. This node adds no opcodes of its own.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

public class Astunticked_statement_StaticVariableDeclaration extends Astunticked_statement {
    public Astunticked_statement_StaticVariableDeclaration(Astunticked_statement generic) { super(generic); }

    private final static int TREE = 1;

    private final static int EXPECTED_CHILDREN = 3;


    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_StaticVariableDeclaration(this);
    }

    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        assert getNumChildren() == EXPECTED_CHILDREN;
        // Only a single T_VARIABLE terminal, a static_var or a static_var_list may sit at TREE.
        // With assertions disabled, neither this check nor the count check runs.
        assert getChild(TREE) instanceof AstTerminal_T_VARIABLE ||
                getChild(TREE) instanceof Aststatic_var ||
                getChild(TREE) instanceof Aststatic_var_list;

        return getChild(TREE).generate(generator, push, ctx);
    }
}
