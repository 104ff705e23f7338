/*
 * Emits the opcode that ends the program for a halt-compiler statement, and pushes boolean true
 * after it when the surrounding code asks for a value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Asthalt_compiler_statement extends Ast {
	@Override
	public void accept(AstVisitor avisitor) {
	    avisitor.visitAsthalt_compiler_statement(this);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		
		// program exit
		// - the flag tells whether a result was produced on the stack
		code.add(new Op( this, Op.Opcodes.EXIT, code.getPushCount()>0 ));

		// The pushed true gives a caller that expects a value a push count of one.
		if( push ) {
			code.add(new Op(this, Op.Opcodes.PUSH, PHPBoolean.TRUE )); // override garbage
		}
		return code;
	}
}
