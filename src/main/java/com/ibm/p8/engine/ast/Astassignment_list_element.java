/*
 * Represents an empty slot in a list assignment. It has no keys or reverse keys, generates no key
 * code, and its eval is a single DROP op.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astassignment_list_element extends KeysFirstNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstassignment_list_element(this);
	}

	@Override
	public int countKeys() {
		return 0;
	}

	@Override
	public int countReverseKeys() {
		return 0;
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// if we're in a list() statement, we don't process empty elements
		CodeType code = new CodeType();
		// This lone DROP is what Astassignment_list detects as the first op of a child's eval when
		// it sets the LIST_NEXT flag.
		code.add(new Op(this, Opcodes.DROP));
		return code;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		return new CodeType();
	}
}
