/*
 * Compiles a parenthesized expression by passing code generation, referability and constant
 * folding straight through to the inner expression at child index 1, so the parentheses add no
 * op-codes of their own.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_others_ParenthesizedExpression extends Astpw_others {

	private static final int EXPR = 1;
	private static final int NUM_CHILDREN = 3;
	
	/**
	 * Construct from the generic '(' expr_or_reference ')' node.
	 * @param ast
	 */
	public Astpw_others_ParenthesizedExpression(Astpw_others ast) {
		super(ast);
	}

	
	@Override
	public void accept(AstVisitor visitor) {
	    visitor.visitAstpw_others_ParenthesizedExpression(this);
	}

    
    @Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		assert (getNumChildren() == NUM_CHILDREN) : getNumChildren();

		CodeType code = new CodeType();
		// this is just a parenthesized version of the child expr
		code.add(getChild(EXPR).generate(generator, push, ctx));
		code.setTick(generator.isTick());
		return code;
	}
	
	@Override
	public Ast.Referability isReferableNode() {
	    // Referability comes from the inner expression, so wrapping it in parentheses changes
	    // nothing.
	    return getChild(EXPR).isReferableNode();
	}
	
	@Override
	public PHPValue getConstantValue()
	{
		// E.g. (1 + 2) is constant exactly when 1 + 2 is.
		return this.getChild(EXPR).getConstantValue();
	}
}
