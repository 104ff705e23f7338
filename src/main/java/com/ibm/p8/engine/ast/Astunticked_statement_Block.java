/*
 * Generates a brace-delimited block by generating each statement between the opening and closing
 * brace children, in order and without pushing, and flattening them into one opcode sequence.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astunticked_statement_Block extends Astunticked_statement {

	

	public Astunticked_statement_Block(Astunticked_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_Block(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		
		/* The blocks token is {'{'} + individual tokens + {'}'}*/
		CodeType code = new CodeType();
		
		int numBraces = 2;
		// The first and last children are the braces, so with five children the statements are at
		// indices 1 to 3.
		int numStatements = getNumChildren() - numBraces;
		for (int i=1 ; i<= numStatements ; i++ )
		{
			Ast child = getChild(i);			
			code.addFlat(child.generate(generator, false, ctx));
		}
		/** the individual statements that make up the block do not push anything */
		assert (code.getPushCount()== 0) : "pushCount = " + code.getPushCount();
		
		return code;
	}

}
