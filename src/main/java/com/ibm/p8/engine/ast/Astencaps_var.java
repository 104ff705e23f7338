package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Grammar:
 * <ul>
 *  <li>encaps_var : T_VARIABLE
 * | T_VARIABLE '[' encaps_var_offset ']'
 * | T_VARIABLE T_OBJECT_OPERATOR T_STRING
 * | T_DOLLAR_OPEN_CURLY_BRACES expr '}'
 * | T_DOLLAR_OPEN_CURLY_BRACES T_STRING_VARNAME '}'
 * | T_DOLLAR_OPEN_CURLY_BRACES T_STRING_VARNAME '[' expr ']' '}'
 * | T_CURLY_OPEN variable '}'
 */
public class Astencaps_var extends Ast
{
	// Single rule with overloaded meaning...
	// Children count of a simple variable
	private static final int SIMPLE_VARIABLE = 1;

	// Single rule with overloaded meaning...
	// Special handling for 3 children nodes
	private static final int THREE_CHILD_CASE = 3;

	// Single rule with overloaded meaning...
	// Special handling for 4 children nodes
	private static final int ARRAY_WITH_4_CHILDREN = 4;

	// Single rule with overloaded meaning...
	// Special handling for 6 children nodes
	private static final int ARRAY_WITH_6_CHILDREN = 6;

	// Single rule with overloaded meaning and different name...
	// You can get object with 3 child, array with 4 children or 6 children
	private static final int OBJECT_VARIABLE = 0;
	/**
	 * OBJECT_FIELD also serves as the key position of the four-child array form.
	 */
	private static final int OBJECT_FIELD = 2;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstencaps_var(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		CodeType code;
		// Every form leaves exactly one value whatever push says, and Astencaps_list counts these
		// values to size its concat.
		switch (getNumChildren())
		{
			case SIMPLE_VARIABLE:
				// encaps_var : T_VARIABLE
				code = getChild(SIMPLE_VARIABLE).generate(generator, true, ctx);
				break;

			case THREE_CHILD_CASE:
				// The three-child forms share a child count, so they are told apart by their child
				// types.
				code = generateThreeChildren(generator, true);
				break;

			case ARRAY_WITH_4_CHILDREN:
				// encaps_var : T_VARIABLE '[' encaps_var_offset ']'
				// could return a const
				code = generateArray(generator, OBJECT_VARIABLE, OBJECT_FIELD, ctx);
				break;

			case ARRAY_WITH_6_CHILDREN:
				// encaps_var : T_DOLLAR_OPEN_CURLY_BRACES T_STRING_VARNAME '[' expr ']' '}'
				// could return a const
				code = generateArray(generator, 1, 3, ctx);
				break;

			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
					Object[] inserts = { this, getNumChildren() };
					LOGGER.log(SAPILevel.SEVERE, "3008", inserts);
				}
				throw new FatalError("Invalid number of children: " + getNumChildren());
		}
		assert (code.getPushCount() == 1) : code;
		code.setTick(generator.isTick());
		return code;
	}

	private CodeType generateThreeChildren(GeneratorContext generator, boolean push)
	{
		CodeType code;
		Ast child1 = getChild(1);
		if (child1 instanceof AstTerminal_T_OBJECT_OPERATOR)
		{
			// encaps_var : T_VARIABLE T_OBJECT_OPERATOR T_STRING
			code = new CodeType();
			ByteString memberName = getChild(OBJECT_FIELD).getToken().toByteString();
			assert (memberName != null);
			// The object is pushed before PROPERTY_R reads the literal member name from it.
			code.add(getChild(OBJECT_VARIABLE).generate(generator, true, ExecutionContext.READING));
			code.add(new Op(this, Opcodes.PROPERTY_R, memberName));
		} else if (getChild(0) instanceof AstTerminal_T_DOLLAR_OPEN_CURLY_BRACES
				&& (child1 instanceof AstTerminal_T_STRING_VARNAME || child1 instanceof Astreference_variable))
		{
			// encaps_var : T_DOLLAR_OPEN_CURLY_BRACES T_STRING_VARNAME '}'
			code = child1.generate(generator, push, ExecutionContext.READING);
		} else if (getChild(0) instanceof AstTerminal_T_CURLY_OPEN
				&& (child1 instanceof AstTerminal_T_VARIABLE
						|| child1 instanceof Astbase_variable_VariableVariable
						|| child1 instanceof Astreference_variable
						|| child1 instanceof Astvariable
						|| child1 instanceof Astfunction_call))
		{
			// encaps_var : T_CURLY_OPEN variable '}'
			code = child1.generate(generator, push, ExecutionContext.READING);
		} else
		{
			// encaps_var : T_DOLLAR_OPEN_CURLY_BRACES expr '}'
			code = getChild(1).generate(generator, true, ExecutionContext.READING);
			// This is the fallback form: the expression yields a name, and INDIRECT looks the
			// variable up by that name.
			code.add(new Op(this, Opcodes.INDIRECT));
		}
		return code;
	}

	private CodeType generateArray(GeneratorContext generator, int arrayNodePos, int keyNodePos, ExecutionContext ctx)
	{
		CodeType code = getChild(arrayNodePos).generate(generator, true, ExecutionContext.READING);
		// The lookup is writable only in PREPARING_WRITE or READING_AND_PREPARING_WRITE; the array
		// itself is always read.
		boolean wantWritable = (ctx == ExecutionContext.PREPARING_WRITE
				|| ctx == ExecutionContext.READING_AND_PREPARING_WRITE);

		Ast keyNode = getChild(keyNodePos);
		// A bare string key becomes a literal key on the op. Any other key is pushed after the
		// array, and the op gets a null key.
		if (keyNode instanceof AstTerminal_T_STRING)
		{
			PHPValue arrayKey = PHPString.create(keyNode.getToken().toString());
			code.add(new Op(this, Opcodes.INDEX_ENCAPS, arrayKey, wantWritable));
		} else
		{
			code.add(keyNode.generate(generator, true, ExecutionContext.READING));
			code.add(new Op(this, Opcodes.INDEX_ENCAPS, (PHPValue) null, wantWritable));
		}
		return code;
	}
}
