/*
 * Emits INDIRECT opcodes for a chain of indirect references, one fewer than the chain's depth.
 * Depth is counted recursively: a one-child node is one level, a two-child node adds one to its
 * first child's count, and any other shape logs a severe message and throws a FatalError.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

public class Astsimple_indirect_reference extends Ast {
	private static final int LHS = 0;
	private static final int TERMINATOR_NUM_CHILDREN = 1;
	private static final int LIST_NUM_CHILDREN = 2;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstsimple_indirect_reference(this);
	}

	public CodeType generateIndirectName(GeneratorContext generator) {
		int levelsOfIndirection = getLevelsOfIndirection();
		assert levelsOfIndirection > 0;
		CodeType code = new CodeType();
		// The post-decrement runs the body levels minus one times: three levels give two INDIRECT
		// ops, and one level gives empty code.
		while (levelsOfIndirection-->1) {
			code.add(new Op(this, Op.Opcodes.INDIRECT));
		}
		return code;
	}

	private int getLevelsOfIndirection() {
		switch (getNumChildren()) {
		case TERMINATOR_NUM_CHILDREN:
			return 1;
		case LIST_NUM_CHILDREN:
			// Get num indirects for list
			Astsimple_indirect_reference list = (Astsimple_indirect_reference) getChild(0);
			return 1 + list.getLevelsOfIndirection();
		default:
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				Object[] inserts = new Object[] { this };
				LOGGER.log(SAPILevel.SEVERE, "3035", inserts);
			}

			throw new FatalError("Unexpected number of children in " + this);
		}
	}
}
