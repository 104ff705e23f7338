/*
 * Generates code for an array pair list by passing the caller's push flag and context straight to
 * its element-list child. A node with no children yields empty code.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astarray_pair_list extends Ast {

	private static final int ELEMENT_LIST = 0;
	private static final int EXPECTED_CHILDREN = 2;
	private static final int EMPTY_CASE = 0;
	
	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstarray_pair_list(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		// Only two shapes are valid: no children, meaning an empty list, or two children, where
		// child 0 holds the elements.
		assert getNumChildren() == EXPECTED_CHILDREN || getNumChildren() == EMPTY_CASE; 
		
		if (getNumChildren() == EMPTY_CASE) {
			return new CodeType();
		}
		
		CodeType code = getChild(ELEMENT_LIST).generate(generator, push, ctx);
		code.setTick(generator.isTick());
		
		return code;
	}
	
}
