package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The inherited generate runs the member declarations in order; only methods produce code.
 * <pre>
 * class_statement_list:
 *       class_statement_list class_statement
 *     | (empty)
 * </pre>
 */
public class Astclass_statement_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_statement_list(this);
	}

}
