/*
 * Empty node in the list of catch clauses: it has no children, generates an empty CodeType and
 * adds nothing to catchDone.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.ArrayList;

public class Astadditional_catches extends Ast implements AstCatch {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstadditional_catches(this);
	}

	public CodeType generate(GeneratorContext generator, ArrayList<Op> catchDone)
	{
		assert getNumChildren() == 0;
		
		// do nothing
		return new CodeType();
	}
}
