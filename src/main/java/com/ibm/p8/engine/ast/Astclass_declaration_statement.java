package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * class_declaration_statement:
 *       unticked_class_declaration_statement
 * </pre>
 */
public class Astclass_declaration_statement extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_declaration_statement(this);
	}

}
