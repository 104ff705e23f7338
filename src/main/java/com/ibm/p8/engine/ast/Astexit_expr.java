package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * The form of exit_expr is one of:
 *   1) optional_expr
 *   2) '(' optional_expr ')'
 * 
 * Only the expression inside the parentheses, if present, is generated.
 *  
 */
public class Astexit_expr extends Ast {
	
	private static final int NUM_CHILDREN_WITH_EXPRESSION = 3;

	private static final int NUM_CHILDREN_NO_EXPRESSION = 2;

	private static final int NUM_CHILDREN_EMPTY = 0;

	private static final int EXPR = 1;


	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstexit_expr(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		// Zero children for a bare form, two for empty parentheses, three for a parenthesised
		// expression.
		assert getNumChildren() == NUM_CHILDREN_WITH_EXPRESSION ||
		       getNumChildren() == NUM_CHILDREN_NO_EXPRESSION ||
		       getNumChildren() == NUM_CHILDREN_EMPTY;

		CodeType code = new CodeType();
		
		// Only the three-child form produces code. Otherwise the result is empty even when push is
		// true.
		if (getNumChildren() == NUM_CHILDREN_WITH_EXPRESSION) {
			code.add(getChild(EXPR).generate(generator, push, ctx));
		} 
		
		// No stop opcode is added here
		
		return code;
	}

	
}
