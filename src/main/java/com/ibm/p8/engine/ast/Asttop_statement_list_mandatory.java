package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Its children are moved into the parent node (the parser flattens it), so the statements
 * stand side by side.
 * <pre>
 * top_statement_list_mandatory:
 *       top_statement
 *     | top_statement_list_mandatory top_statement
 * </pre>
 */
public class Asttop_statement_list_mandatory extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAsttop_statement_list_mandatory(this);
	}

}
