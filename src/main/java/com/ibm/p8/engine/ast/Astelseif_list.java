package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The elseif clauses of an if, nested with the first clause deepest.
 * <pre>
 * elseif_list:
 *       elseif_list T_ELSEIF T_LPAR expr T_RPAR statement
 *     | (empty)
 * </pre>
 */
public class Astelseif_list extends Elseif_list {

	private static final int PREVIOUS_LIST = 0;
	private static final int TEST = 3;
	private static final int TRUE_STATEMENTS = 5;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstelseif_list(this);
	}

	@Override
	protected Elseif_list getPreviousListNode() {
		return (Elseif_list) getChild(PREVIOUS_LIST);
	}

	@Override
	protected Ast getTestNode() {
		return getChild(TEST);
	}

	@Override
	protected Ast getTrueStatementsNode() {
		return getChild(TRUE_STATEMENTS);
	}
}
