/*
 * AST node that dispatches visitors to its own visit method and generates no code.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_DOUBLE_QUOTE extends Ast {

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstTerminal_T_DOUBLE_QUOTE(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // Returns empty code whatever push or ctx are, so this token adds no ops and pushes
        // nothing.
        return new CodeType();
    }
    
}
