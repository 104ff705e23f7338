package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

/*
This class type corresponds to the following rules:

unticked_statement : VoidStatement;

VoidStatement : ';';
*/
public class Astunticked_statement_VoidStatement extends Astunticked_statement {

    public Astunticked_statement_VoidStatement(Astunticked_statement generic) {
        super(generic);
    }

    /*
     * If you get errors below, then this class type has been discovered to
     * contain class types for which AstVisitor's visit method has not yet
     * been implemented. Methods need to be added to AstVisitor as needed.
     */
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstunticked_statement_VoidStatement(this);
    }

    /**
     * Generate
     *
     * All VoidStatement generates an empty code.
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // An empty ';' statement yields no ops at all. A caller that passes push=true still gets
        // nothing on the stack.
        return new CodeType();
    }

}
