package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * function_declaration_statement:
 *       unticked_function_declaration_statement
 * </pre>
 */
public class Astfunction_declaration_statement extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstfunction_declaration_statement(this);
	}

}
