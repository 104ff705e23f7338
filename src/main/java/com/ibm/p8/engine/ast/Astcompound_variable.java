/*
 * Generates opcodes for a variable whose name is computed by an expression. generateKeys evaluates
 * that expression and leaves exactly one value on the stack, which countKeys and countReverseKeys
 * both report. The eval, isset, unset and assignment methods then emit local-variable opcodes that
 * carry no constant name of their own, so they rely on that pushed name value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *  Grammar:
 *  <ul>
 *  <li>compound_variable : T_VARIABLE
 *  <li>| T_DOLLAR_OPEN_CURLY_BRACES expr T_CLOSE_CURLY_BRACES
 *  </ul>
 */
public class Astcompound_variable extends WritableNode
{

	/**
	 * With four children the name expression sits at child 2; the three-child curly form keeps it
	 * at child 1, and generateVariableName picks between them by child count.
	 */
	private static final int EXPRESSION = 2;
	private static final int EXPECTED_NUM_CHILDREN = 4;

	private static final int CURLY_EXPRESSION = 1;
	private static final int CURLY_EXPECTED_NUM_CHILDREN = 3;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstcompound_variable(this);
	}

	/**
	 * One key: the computed name value, matching the single push asserted in generateKeys.
	 */
	@Override
	public int countKeys()
	{
		return 1;
	}
	
	@Override
	public int countReverseKeys()
	{
		return 1;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator)
	{
		assert (getNumChildren() == EXPECTED_NUM_CHILDREN || getNumChildren() == CURLY_EXPECTED_NUM_CHILDREN);
		CodeType code = generateVariableName(generator);
		assert (code.getPushCount() == 1);
		return code;
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		assert (getNumChildren() == EXPECTED_NUM_CHILDREN || getNumChildren() == CURLY_EXPECTED_NUM_CHILDREN);
		CodeType code = new CodeType();
		// Plain reads get INDIRECT; the contexts that prepare a write, an unset, a read-then-write
		// or a foreach get the writable INDIRECT_W form instead.
		Opcodes op = Opcodes.INDIRECT;
		if (ctx == ExecutionContext.PREPARING_WRITE || ctx == ExecutionContext.PREPARING_UNSET
				|| ctx == ExecutionContext.READING_AND_PREPARING_WRITE || ctx == ExecutionContext.PREPARING_FOREACH)
		{
			op = Opcodes.INDIRECT_W;
		}
		code.add(new Op(this, op));
		// When the caller wants no result the looked-up value is dropped, keeping the stack
		// balanced.
		if (!push)
		{
			code.add(new Op(this, Opcodes.DROP));
		}
		code.setTick(generator.isTick());
		return code;
	}

	@Override
	public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty)
	{
		CodeType code = new CodeType();
		// The name argument is null, so no variable name is fixed in the opcode; doEmpty is
		// forwarded unchanged.
		code.add(new Op(this, Opcodes.ISSET_LOCAL, (ByteString)null, doEmpty));
		return code;
	}

	@Override
	public CodeType generateUnsetEval(GeneratorContext generator)
	{
		CodeType code = new CodeType();
		code.add(new Op(this, Opcodes.UNSET_LOCAL));
		return code;
	}

	public CodeType generateVariableName(GeneratorContext generator)
	{
		CodeType code;
		if (getNumChildren() == EXPECTED_NUM_CHILDREN)
		{
			// Both branches evaluate the name in READING context with push set, so exactly one
			// value is produced for the key.
			code = getChild(EXPRESSION).generate(generator, true, ExecutionContext.READING);
		}
		else
		{
			code = getChild(CURLY_EXPRESSION).generate(generator, true, ExecutionContext.READING);
		}
		return code;
	}

	@Override
	public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack)
	{
		CodeType code = new CodeType();
		code.add(new Op(this, Opcodes.ASSIGN_VAL_LOCAL, leaveCloneOnStack));
		return code;
	}

	@Override
	public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Ast.Referability referability,
			ExecutionContext ctx)
	{
		CodeType code = new CodeType();
		code.add(new Op(this, Opcodes.ASSIGN_REF_LOCAL, leaveOnStack, referability));
		return code;
	}
}
