package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/*
This class type corresponds to the following rules:

unticked_statement : UseStatement;

UseStatement : T_USE use_string;
*/
public class Astunticked_statement_UseStatement extends Astunticked_statement {

    public Astunticked_statement_UseStatement(Astunticked_statement generic) {
        super(generic);
    }

    /*
     * If you get errors below, then this class type has been discovered to
     * contain class types for which AstVisitor's visit method has not yet
     * been implemented. Methods need to be added to AstVisitor as needed.
     */
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstunticked_statement_UseStatement(this);
    }

    /**
     * Any use statement compiles to one ERROR op carrying the "Use.NotYetImplemented" key. The
     * use_string child is never generated, and push and ctx are ignored.
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        CodeType code = new CodeType();

        // Report a not yet implemented message, if the statement is present

        code.add(new Op(this, Op.Opcodes.ERROR, 1, "Use.NotYetImplemented"));

        return code;
    }

}
