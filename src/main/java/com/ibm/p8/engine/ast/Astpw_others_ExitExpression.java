package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

/**
 * exit expression node. It generates the status expression, then EXIT.
 */
public class Astpw_others_ExitExpression extends Astpw_others
{

	public static final int ID = 0;
	public static final int EXPR = 1;
	
	/** Number of children a node of this class has */
	public static final int NUM_CHILDREN = 2;

	public Astpw_others_ExitExpression(Astpw_others generic) {
		super(generic);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

		assert (NUM_CHILDREN == getNumChildren());
		
		// The child may push no status, so a push count of 0 or 1 is accepted.
		CodeType code = getChild(EXPR).generate(generator, true, ctx);		
		assert (code.getPushCount() == 0 || code.getPushCount() == 1) : code;
		
		// EXIT takes the status off the stack only if the expression pushed one
		boolean popItOff = code.getPushCount() > 0;
		
		code.add(new Op(this, Opcodes.EXIT, popItOff));
		// In value context TRUE stands in as the expression's result, keeping the stack balanced.
		if (push) code.add(new Op(this, Opcodes.PUSH, PHPBoolean.TRUE));
		
		return code;
	}
}
