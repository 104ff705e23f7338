/*
 * Emits the token's text as a CONSTANT op and discards it again when the caller wants no value
 * left on the stack.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

//Terminal
public class AstTerminal_T_STRING extends Ast {
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstTerminal_T_STRING(this);
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx){
		CodeType code = new CodeType();
    	code.add(new Op(this, Op.Opcodes.CONSTANT, getToken().toByteString()));
    	// With push=false the result is two ops, CONSTANT then DROP; with push=true it is just
    	// CONSTANT.
    	if (!push) {
    		code.add(new Op(this, Op.Opcodes.DROP));
    	}
    	return code;
    }
}
