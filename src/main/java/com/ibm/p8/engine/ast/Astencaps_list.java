/*
 * Builds an interpolated string from a left-recursive list of literal segments and variables.
 * Generation first flattens nested lists into one run of pushed parts. It then joins them with a
 * single MULTI_CONCAT, or casts a lone non-literal part to string. getConstantValue folds the same
 * tree into one string when every part is constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *  Grammar:
 *  <ul>
 *  <li>encaps_list : encaps_list encaps_var
 *  <li>| encaps_list T_ENCAPSED_AND_WHITESPACE
 *  <li>| T_ENCAPSED_AND_WHITESPACE encaps_var
 *  <li>|
 *  </ul>
 */
public class Astencaps_list extends Ast
{
	private static final int EXPECTED_CHILDREN = 2;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstencaps_list(this);
	}

	/**
	 * The empty production stands for an empty string.
	 */
	private boolean isEmptyString()
	{
		return (getNumChildren() == 0);
	}

	/*
	 * Grammar:
	 *  <ul>
	 *  <li>| encaps_list encaps_var
	 *  <li>| encaps_list T_ENCAPSED_AND_WHITESPACE
	 *  <li>| T_ENCAPSED_AND_WHITESPACE encaps_var
	 *  <li>|
	 *  </ul>
	 *  
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		if (isEmptyString())
		{
			// An empty string with no result wanted needs no code at all.
			if (!push)
			{
				return new CodeType();
			}
			CodeType code = new CodeType();
			code.add(new Op(this, Opcodes.PUSH, PHPString.EMPTY));
			return code;
		}
		assert (getNumChildren() == EXPECTED_CHILDREN);

		CodeType code = encapsGenerate(generator, push, ctx);
		// A single push happens when one child is an empty nested list; a lone variable is cast to
		// string, but a literal segment already is one and is left as it is.
		if (code.getPushCount() == 1)
		{
			if (!(getChild(1) instanceof AstTerminal_T_ENCAPSED_AND_WHITESPACE))
			{
				code.add(new Op(this, Opcodes.CASTSTR));
			}
		}
		else
		{
			// Several parts are joined in one step; for example, "a $b c" flattens to three pushes
			// and becomes MULTI_CONCAT 3.
			code.add(new Op(this, Opcodes.MULTI_CONCAT, code.getPushCount()));
		}
		assert (code.getPushCount() == 1);
		if (!push)
		{
			code.add(new Op(this, Opcodes.DROP));
		}
		return code;
	}

	private CodeType encapsGenerate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		CodeType code = new CodeType();
		for (int child = 0; child < EXPECTED_CHILDREN; ++child)
		{
			// Nested lists are inlined rather than concatenated per level, and empty nested lists
			// add nothing, so the final concatenation sees every part at once.
			if (getChild(child) instanceof Astencaps_list)
			{
				Astencaps_list encaps_child = (Astencaps_list)getChild(child);
				if (!encaps_child.isEmptyString())
				{
					code.add(encaps_child.encapsGenerate(generator, true, ctx));
				}
			}
			else
			{
				code.add(getChild(child).generate(generator, push, ctx));
			}
		}
		return code;
	}

	@Override
	public PHPValue getConstantValue()
	{
		if (isEmptyString())
		{
			return PHPString.EMPTY;
		}
		// Constant only when both children fold to constants; for example, two literal segments
		// "ab" and "cd" yield "abcd", while any variable part yields null.
		PHPValue first = getChild(0).getConstantValue();
		PHPValue second = getChild(1).getConstantValue();
		if ((first != null) && (second != null))
		{
			return Operators.concatenate(first, second);
		}
		return null;
	}
}
