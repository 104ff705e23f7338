/*
 * Turns a logical-not token into a single LOGNOT op and dispatches visitors to its own visit
 * method.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_EXCLAMATION extends Ast {

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstTerminal_T_EXCLAMATION(this);
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    	CodeType code = new CodeType();
    	// Precondition: the caller wants the result pushed, since no DROP is ever added here for
    	// the push=false case.
    	assert push;
    	code.add(new Op(this, Op.Opcodes.LOGNOT));
        return code;
    }

}
