/*
 * Generates one expression list of a for header by generating each child in order without pushing
 * and merging the ops flat into one block. A node with no children yields an empty code block, so
 * an omitted header part emits nothing.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *  Implementation of :  
 *  for_expr:
 *       non_empty_for_expr
 *    |  /* empty * /
*/
public class Astfor_expr extends Ast {

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstfor_expr(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		CodeType code = new CodeType();

		if (getNumChildren() != 0) {
			for ( int i = 0; i < getNumChildren(); ++i ) {
		        Ast child = getChild (i);
		        code.addFlat(child.generate (generator, false, ctx));
			}
		}

		return code;
	}
	
}
