package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Ast for Non-empty array pair.
 * <P>
 * <UL>
 * <LI>expr</LI>
 * <LI>expr DOUBLE_ARROW expr</LI>
 * </UL>
 */
public class Astnon_empty_array_pair extends Ast {

    /**
     * A pair is either a lone value (1 child) or key, arrow and value (3 children).
     */
    private static final int NON_INDEXED_VALUE = 0;
    private static final int NON_INDEXED_NUM_CHILDREN = 1;
    private static final int INDEXED_KEY = 0;
    private static final int INDEXED_ARROW = 1;
    private static final int INDEXED_VALUE = 2;
    private static final int INDEXED_NUM_CHILDREN = 3;

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstnon_empty_array_pair(this);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
	@Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = new CodeType();
        // The default branch below still rejects other counts when assertions are disabled.
        assert(this.getNumChildren() == NON_INDEXED_NUM_CHILDREN || this.getNumChildren()== INDEXED_NUM_CHILDREN);
		switch (this.getNumChildren())
		{
			case NON_INDEXED_NUM_CHILDREN: {
				// array pair does not specify a key so this is essentially a list
				// for child 0 if not a ref then
				// PUSH
				// ARRAY_APPEND false
				// if child is a ref then
				// generate the child and don't tack anything on.
				// the ref child will already have the push/append operations
				if (getChild(NON_INDEXED_VALUE) instanceof Astnon_empty_array_pair_ref) 
				{
					// A reference child emits its own push and append ops, so it is generated
					// without push and added flat.
					code.addFlat(getChild(NON_INDEXED_VALUE).generate(generator, false, ctx));
        }
        else
        {
					code.addPush(getChild(NON_INDEXED_VALUE).generate(
							generator, true, ctx));
					// Appends the pushed value under the next index, with no explicit key.
					code.add(new Op(this, Op.Opcodes.ARRAY_APPEND, false));
				}
				break;
			}
			case INDEXED_NUM_CHILDREN: {
				// array pair specifies a key & value
				// check the arrow
				assert (getChild(INDEXED_ARROW) instanceof AstTerminal_T_DOUBLE_ARROW);
				// The key is pushed before the value; ARRAY_INSERT relies on that order.
				code.addPush(getChild(INDEXED_KEY).generate(generator, true, ctx));
				code.addPush(getChild(INDEXED_VALUE).generate(generator, true, ctx));
				code.add(new Op(this, Op.Opcodes.ARRAY_INSERT, false));
				break;
			}
			default:
            {
            	if (LOGGER.isLoggable(SAPILevel.SEVERE))
            	{
            		Object[] inserts = {this, getNumChildren()};
            		LOGGER.log(SAPILevel.SEVERE, "3010", inserts);
            	}
            	throw new FatalError("Unexpected number of children");
            }
        }
        code.setTick(generator.isTick());
        return code;
    }
}
