/*
 * Generates an else branch by generating every child in order, without pushing, and merging the
 * ops flat into one block, then setting the tick from the generator.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Implementation of else_single: 
 *    T_ELSE statement 
 *  | T_ELSE ':' inner_statement_list
 */
public class Astelse_single extends Ast {

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstelse_single(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		
		CodeType code = new CodeType();
		
		for ( int i = 0; i < getNumChildren(); ++i ) {
            Ast child = getChild (i);
            // Push is false because an else branch is a statement and leaves nothing on the stack.
            code.addFlat(child.generate (generator, false, ctx));
		}
		
		code.setTick(generator.isTick());
		
		return code;
	}

}
