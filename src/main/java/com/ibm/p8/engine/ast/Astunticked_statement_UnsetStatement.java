package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/*
This class type corresponds to the following rules:

unticked_statement : UnsetStatement;

UnsetStatement : T_UNSET '(' unset_variables ')';
*/
public class Astunticked_statement_UnsetStatement extends Astunticked_statement {

    /**
     * Child index of unset_variables in T_UNSET '(' unset_variables ')': T_UNSET is 0 and '(' is
     * 1, so the variable list is at 2.
     */
    private static final int NODE_TO_UNSET = 2;

    /*
     * The following constructor is needed only if this class type is not abstract
     * or contains class types for which Astgenerator's visit method has been
     * overridden.
     */
    public Astunticked_statement_UnsetStatement(Astunticked_statement generic) {
        super(generic);
    }

    /*
     * If you get errors below, then this class type has been discovered to
     * contain class types for which AstVisitor's visit method has not yet
     * been implemented. Methods need to be added to AstVisitor as needed.
     */
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstunticked_statement_UnsetStatement(this);
    }

    /**
     * Generate
     *
     *
     * @param2 push a value on stack
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        // The push flag and context are passed straight to the unset list, and this statement adds
        // no ops of its own around it.
        Ast nodeToUnset = getChild(NODE_TO_UNSET);
        assert (nodeToUnset instanceof Astunset_variables);

        // Walk down the child to generate code

        return nodeToUnset.generate(generator, push, ctx);
    }

}
