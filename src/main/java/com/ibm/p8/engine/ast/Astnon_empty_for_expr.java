package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * 	non_empty_for_expr:
 * 		for_expr T_COMMA non_empty_for_expr | for_expr_single
 * 		;</pre>
 * code type {@link Ast_for_expr}
 */
public class Astnon_empty_for_expr extends Ast
{
	/**
	 * The children are for_expr, the comma terminal and the rest of the list. The comma at index 1
	 * generates no code.
	 */
	private static final int EXPECTED_NUM_CHILDREN = 3;
	private static final int LHS = 0;
	private static final int RHS = 2;
	
	/**
	 * Accepts the AST visitor.
	 * @param avisitor the AST visitor.
	 */
	@Override
	public void accept(AstVisitor avisitor) {avisitor.visitAstnon_empty_for_expr(this);}
	
	/**
	 * Generates the opcodes.
	 * @param generator the generator context.
	 * @param push indicates if the value must be pushed on the operands stack  
	 * @param ctx the execution context passed to both expressions
	 */
	@Override
	public com.ibm.p8.engine.opcode.CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		com.ibm.p8.engine.opcode.CodeType code = new com.ibm.p8.engine.opcode.CodeType();

		assert(getNumChildren() == EXPECTED_NUM_CHILDREN);
		
		// The left expression is kept only for its side effects. When push is set, only the
		// rightmost expression's value is pushed, so "a, b, c" yields c.
		code.addFlat(getChild(LHS).generate(generator, false, ctx));
		if (push)
		{
			code.addPush1(getChild(RHS).generate(generator, true, ctx));
		}
		else
		{
			code.addFlat(getChild(RHS).generate(generator, false, ctx));
		}
		
		code.setTick(generator.isTick());
		return code;
	}
}
