/*
 * Generates code for the body of a declare construct and ignores its other parsed children. It
 * picks the statement node by child count, lets that node generate with the caller's push flag and
 * context, then stamps the result with the generator's current tick setting.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * declare_statement:
 *      statement
 *      |  ':' inner_statement_list T_ENDDECLARE ';'
 *
 */
public class Astdeclare_statement extends Ast {

	private static final int NUM_CHILDREN_REGULAR_SYNTAX = 1;
	private static final int STATEMENTS_REGULAR_SYNTAX = 0;

	private static final int NUM_CHILDREN_ALTERNATIVE_SYNTAX = 4;
	private static final int STATEMENTS_ALTERNATIVE_SYNTAX = 1;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstdeclare_statement(this); 
	}
	
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    	assert getNumChildren() == NUM_CHILDREN_REGULAR_SYNTAX // statement
                || getNumChildren() == NUM_CHILDREN_ALTERNATIVE_SYNTAX; // ":" statements "enddeclare ;"
    	
    	Ast statements;
    	// One child means the plain statement form; otherwise the four-child form ':' list
    	// enddeclare ';' is assumed, whose statements sit at index 1, after the colon.
    	if (getNumChildren() == NUM_CHILDREN_REGULAR_SYNTAX) {
    		statements = getChild(STATEMENTS_REGULAR_SYNTAX);
    	} else {
    		statements = getChild(STATEMENTS_ALTERNATIVE_SYNTAX);
    	}
    	
    	CodeType code = statements.generate(generator, push, ctx);
    	
    	// Ticks only re-set for the code represented by this construct,
    	//   ticks for child nodes are correctly set as well
    	code.setTick(generator.isTick());
    	
    	return code;    	
    }

}
