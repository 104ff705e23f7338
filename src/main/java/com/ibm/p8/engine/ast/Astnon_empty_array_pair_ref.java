package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * <pre>
 * non_empty_array_pair_ref:
 * 		T_AMPERSAND r_variable |
 * 		variable T_DOUBLE_ARROW T_AMPERSAND r_variable 
 * 		;</pre>
 * code type {@link Ast_non_empty_array_pair_ref}
 */
public class Astnon_empty_array_pair_ref extends Ast
{
	/**
	 * Child indices for the "& r_variable" form, which has two children.
	 */
	private static final int NON_INDEXED_AMPERSAND = 0;
	private static final int NON_INDEXED_REF = 1;
	private static final int NON_INDEXED_NUM_CHILDREN = 2;
	
	/**
	 * Child indices for the "key => & r_variable" form, which has four children.
	 */
	private static final int INDEXED_KEY = 0;
	private static final int INDEXED_ARROW = 1;
	private static final int INDEXED_AMPERSAND = 2;
	private static final int INDEXED_REF = 3;
	private static final int INDEXED_NUM_CHILDREN = 4;
	
	/**
	 * Accepts the AST visitor.
	 * @param avisitor the AST visitor.
	 */
	@Override
	public void accept(AstVisitor avisitor) {avisitor.visitAstnon_empty_array_pair_ref(this);}
	
	/**
	 * Generates the opcodes.
	 * @param generator the generator context.
	 * @param push indicates if the value must be pushed on the operands stack  
	 * @param ctx the execution context used for the key
	 */
	@Override
	public com.ibm.p8.engine.opcode.CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		// Callers must pass push as false. The append or insert op below is the whole result, and
		// no value is left for the caller.
		assert ! push;
		com.ibm.p8.engine.opcode.CodeType code = new com.ibm.p8.engine.opcode.CodeType();
		assert (getNumChildren() == NON_INDEXED_NUM_CHILDREN || getNumChildren() == INDEXED_NUM_CHILDREN);
		
		switch(getNumChildren())
		{
			case NON_INDEXED_NUM_CHILDREN:
				// "&" variable
				assert getChild(0) instanceof AstTerminal_T_AMPERSAND;

				// push the variable, prepared for write
				code.addPush(getChild(1).generate(generator, true, ExecutionContext.PREPARING_WRITE));
				// The variable is fetched with PREPARING_WRITE so the element can be bound by
				// reference to the variable rather than to a copy of its value.
				code.add(new Op(this, Op.Opcodes.ARRAY_APPEND, true));
				break;

			case INDEXED_NUM_CHILDREN:
				// The key is generated with the caller's ctx and pushed before the reference.
				// ARRAY_INSERT is emitted after both, so this key-then-reference order must be
				// kept.
				assert getChild(INDEXED_ARROW) instanceof AstTerminal_T_DOUBLE_ARROW;
				assert getChild(INDEXED_AMPERSAND) instanceof AstTerminal_T_AMPERSAND;
				
				// push the key (not a reference)
				code.addPush(getChild(0).generate(generator, true, ctx));
				// push the reference
				code.addPush(getChild(INDEXED_REF).generate(generator, true, ExecutionContext.PREPARING_WRITE));
				// array_insert("&")
				code.add(new Op(this, Op.Opcodes.ARRAY_INSERT, true));				
				break;

			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
                    Object[] inserts = {this, getNumChildren()};
                    LOGGER.log(SAPILevel.SEVERE, "3009", inserts);
				}
				// Reached only for a node with neither 2 nor 4 children. With assertions enabled,
				// the assert above fails first.
				throw new FatalError ("Unexpected number of children");
		}

		code.setTick(generator.isTick());
		return code;
	}
}
