/*
 * Generates the test for an isset with one or more variables as a short-circuit chain. Each
 * variable's test comes from its writable node. The public generate handles the last variable and
 * recurses through the private overload into the earlier ones, whose code comes first, so the
 * tests run left to right. Before each test after the first, a DUP and a BRFALSE jump past
 * everything that follows when the result so far is false. Otherwise LOGAND combines that result
 * with the next test.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Ast for isset variable.
 * <p>
 * isset_variables:
 * <UL>
 * <LI/>variable
 * <LI/>isset_variables COMMA variable
 * </UL>
 */
public class Astisset_variables extends Ast
{

    // Expected children
    private static final int SINGLE_ELEMENT_TO_CHECK = 0;
    private static final int SINGLE_ELEMENT_EXPECTED_CHILDREN = 1;

    /**
     * In the three-child form, child 0 holds the earlier variables, child 1 is the comma and child
     * 2 is the newest variable.
     */
    private static final int LIST_MORE_ELEMENTS = 0;
    private static final int LIST_ELEMENT_TO_CHECK = 2;
    private static final int LIST_EXPECTED_CHILDREN = 3;
    
    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstisset_variables(this);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
    	CodeType code;
        
        switch (this.getNumChildren())
        {
        	case SINGLE_ELEMENT_EXPECTED_CHILDREN:
        	{
        		code = getWritableChild(generator.getRuntime(), SINGLE_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
        		// With push false the result is dropped, so the node leaves nothing on the stack,
        		// as the final assert checks.
        		if( !push )
        			code.add(new Op(this, Op.Opcodes.DROP));
        		break;
        	}
        	
        	case LIST_EXPECTED_CHILDREN:
        	{
        		assert getChild(0) instanceof Astisset_variables;

        		// generate code for the element to check, pushing it in the stack
        		CodeType tempcode = getWritableChild(generator.getRuntime(), LIST_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
        		// When the value is kept, LOGAND merges this test with the result of the earlier
        		// variables already on the stack.
        		if (push)
        			tempcode.add(new Op(this, Op.Opcodes.LOGAND));
        		else
        			tempcode.add(new Op(this, Op.Opcodes.DROP));
        		// size is the length of this last test plus its LOGAND, which is exactly what the
        		// BRFALSE below must skip.
        		int size = tempcode.size();
        		
        		// The earlier variables get size + 2 because their own branch must also skip the
        		// DUP and BRFALSE added here. For isset($a, $b, $c), with sb and sc counting each
        		// test together with its LOGAND, the code becomes a, DUP, BRFALSE sb+sc+2, b
        		// LOGAND, DUP, BRFALSE sc, c LOGAND.
        		code = ((Astisset_variables) getChild(LIST_MORE_ELEMENTS)).generate(generator, push, ctx, size + 2);
        		code.add(new Op(this, Op.Opcodes.DUP));
        		code.add(new Op(this, Op.Opcodes.BRFALSE, size));
        		code.add(tempcode);
        		break;
        	}
        	
            default:
            {
            	if (LOGGER.isLoggable(SAPILevel.SEVERE))
            	{
            		Object[] inserts = {this, getNumChildren()};
            		LOGGER.log(SAPILevel.SEVERE, "3034", inserts);
            	}
            	throw new FatalError("Unexpected number of children in " + this + ": " + getNumChildren());
            }
        }

        code.setTick(generator.isTick());
        assert (code.getPushCount() == (push ? 1 : 0)) : code;
        return code;
    }
    
    /**
     * This is the same chain step for an inner list node. size arrives as the number of ops after
     * this node's part of the code, so adding this node's test length gives the distance from its
     * BRFALSE to the end of the whole isset.
     */
    private CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx, int size)
    {
    	CodeType code;
        
        switch (this.getNumChildren())
        {
        	// The first variable needs no branch because nothing comes before it to short-circuit
        	// on.
        	case SINGLE_ELEMENT_EXPECTED_CHILDREN:
        	{
        		code = getWritableChild(generator.getRuntime(), SINGLE_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
        		if( !push )
        			code.add(new Op(this, Op.Opcodes.DROP));
        		break;
        	}
        	
        	case LIST_EXPECTED_CHILDREN:
        	{
        		assert getChild(0) instanceof Astisset_variables;

        		// generate code for the element to check, pushing it in the stack
        		CodeType tempcode = getWritableChild(generator.getRuntime(), LIST_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
        		if (push)
        			tempcode.add(new Op(this, Op.Opcodes.LOGAND));
        		else
        			tempcode.add(new Op(this, Op.Opcodes.DROP));
        		size += tempcode.size();
        		
        		// The extra 2 again covers this level's DUP and BRFALSE, which the next inner
        		// branch must also jump over.
        		code = ((Astisset_variables) getChild(LIST_MORE_ELEMENTS)).generate(generator, push, ctx, size + 2);
        		code.add(new Op(this, Op.Opcodes.DUP));
        		code.add(new Op(this, Op.Opcodes.BRFALSE, size));
        		code.add(tempcode);
        		break;
        	}
        	
            default:
            {
            	if (LOGGER.isLoggable(SAPILevel.SEVERE))
            	{
            		Object[] inserts = {this, getNumChildren()};
            		LOGGER.log(SAPILevel.SEVERE, "3034", inserts);
            	}
            	throw new FatalError("Unexpected number of children in " + this + ": " + getNumChildren());
            }
        }

        code.setTick(generator.isTick());
        assert (code.getPushCount() == (push ? 1 : 0)) : code;
        return code;
    }
}
