/*
 * Generates code for a static array pair list: an empty node yields empty code, while a two-child
 * node delegates to its first child and marks the returned code with the generator's tick setting.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

public class Aststatic_array_pair_list extends Ast {
	private static final int EMPTY_NUM_CHILDREN = 0;
	private static final int LIST_NUM_CHILDREN = 2;
	private static final int LIST = 0;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAststatic_array_pair_list(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    	
    	switch (getNumChildren()) {
        	case EMPTY_NUM_CHILDREN:
        		return new CodeType();
    		case LIST_NUM_CHILDREN:
    			//Append up the chain
    			CodeType code = getChild(LIST).generate(generator, push, ctx);
    			// The tick flag is read after the child has generated, so it reflects the
    			// generator's state at that point.
    			code.setTick(generator.isTick());
    	        return code;            
    		// Any other child count is logged at severe level with the node and count, then raised
    		// as a FatalError.
    		default:
    	 		if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
    	 			Object[] inserts = new Object[] { this, getNumChildren() };
    	 			LOGGER.log(SAPILevel.SEVERE, "3017", inserts);
    	 		}
    	         throw new FatalError("Unexpected number of children: " + getNumChildren() + " in " + this);
       }
    }
   
}
