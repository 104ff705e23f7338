package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * method_body:
 *       T_SEMICOLON
 *     | T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE
 * </pre>
 */
public class Astmethod_body extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstmethod_body(this);
	}

}
