/*
 * Compiles a bare return with no value into a single RETURN op flagged as carrying no value,
 * leaving nothing pushed.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astunticked_statement_ReturnStatement extends Astunticked_statement {

	public Astunticked_statement_ReturnStatement(Astunticked_statement generic) {
		super(generic);
	}

	/**
	 * Child indices for the keyword and semicolon; generate reads neither, because the op needs no
	 * operand.
	 */
	public static final int ID = 0;
	public static final int SEMICOLON = 1;
	public static final int NUM_CHILDREN = 2;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_ReturnStatement(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		code.add(new Op(this, Opcodes.RETURN, false)); // false = has no return value
		assert(code.getPushCount() == 0);
		return code;
	}

}
