/*
 * Turns a comma-separated echo list into opcodes, one ECHO per expression in source order. The
 * list is left-recursive, so a three-child node first generates its earlier part (child 0), which
 * emits its own ECHO ops, then pushes its last expression (child 2) and echoes it. A one-child
 * node just echoes child 0, and any other child count is logged and raised as a FatalError.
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
 * Representation of
 * 
 * 
 * echo_expr_list:
 *      echo_expr_list ',' expr
 *    |  expr
 *
 */
public class Astecho_expr_list extends Ast {

	private static final int LEAF_EXPRESSION_TO_ECHO = 0;
	private static final int LEAF_EXPECTED_CHILDREN = 1;
	
	
	private static final int BRANCH_PREVIOUS_EXPRESSIONS = 0;
	private static final int BRANCH_EXPRESSION_TO_ECHO = 2;
	private static final int BRANCH_EXPECTED_CHILDREN = 3;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstecho_expr_list(this);
	}

    @Override
    public CodeType generate (GeneratorContext generator, boolean push, ExecutionContext ctx) {
    	// Echo yields no value, so callers must not ask for a pushed result; the false flag is
    	// also passed on to the earlier list part.
    	assert !push;
        CodeType code = new CodeType();

        Ast expressionToEcho;
        switch (getNumChildren()) {
        case LEAF_EXPECTED_CHILDREN:
        	expressionToEcho = getChild(LEAF_EXPRESSION_TO_ECHO);
        	break;
        	
        case BRANCH_EXPECTED_CHILDREN:
        	// Generate all the previous expression parts
            code.add(getChild(BRANCH_PREVIOUS_EXPRESSIONS).generate(generator, push, ctx));
        	expressionToEcho = getChild(BRANCH_EXPRESSION_TO_ECHO);
        	break;
        	
        default:
		    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
		        final Object[] inserts = new Object[] { this, getNumChildren() };
		        LOGGER.log (SAPILevel.SEVERE, "3066", inserts);
		    }
		    
		    throw new FatalError("Unexpected number of children in " + this + ": " + getNumChildren());
        }
        
        // Generate code to "echo" the last child
        code.add(expressionToEcho.generate(generator, true, ctx));
    	// The expression is generated with push set, so exactly one value must be on the stack for
    	// ECHO to consume.
    	assert code.getPushCount() == 1;
    	code.add(new Op(this, Op.Opcodes.ECHO));
    	
    	// Ticks inside echo_expr_list have the child set up already, but the ECHO opcode origin
    	// is this production specifically. So set that:
        code.setTick(generator.isTick()); 

        return code;
    }
}
