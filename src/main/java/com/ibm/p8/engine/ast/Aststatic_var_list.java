/*
 * Generates code for a static variable list by appending its third child's code to its first
 * child's code, passing both the same push flag and context.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Aststatic_var_list extends Ast 
{
	private static final int EXPECTED_NUM_CHILDREN = 3;
	private static final int LHS = 0;
	private static final int RHS = 2;
	
	@Override
	public void accept(AstVisitor avisitor) 
	{
		avisitor.visitAststatic_var_list(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) 
	{
		// Checked only with assertions enabled; the middle child, index 1, is never generated.
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;
		
		CodeType code = getChild(LHS).generate(generator, push, ctx);
		code.add(getChild(RHS).generate(generator, push, ctx));
		return code;
	}

}
