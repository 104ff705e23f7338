/*
 * Gives IfStatement the test, the branch run when the test holds, the elseif list and the else
 * part of the plain-statement if form, each read from a fixed child index.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * An if statement; IfStatement generates it.
 * <pre>
 * unticked_statement:
 *       T_IF T_LPAR expr T_RPAR statement elseif_list else_single
 * </pre>
 */
public class Astunticked_statement_IfStatement extends IfStatement {

	/**
	 * Indexes count every grammar symbol, so T_IF is 0, T_LPAR 1, expr 2, T_RPAR 3 and the
	 * statement 4.
	 */
	private static final int TEST = 2;
	private static final int TRUE_STATEMENTS = 4;
	private static final int ELSEIF_LIST = 5;
	private static final int ELSE = 6;

	public Astunticked_statement_IfStatement(Astunticked_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstunticked_statement_IfStatement(this);
	}

	@Override
	protected Ast getTestNode() {
		return getChild(TEST);
	}

	@Override
	protected Ast getTrueStatementsNode() {
		return getChild(TRUE_STATEMENTS);
	}

	/**
	 * Child 5 must be an Elseif_list, or this cast throws ClassCastException.
	 */
	@Override
	protected Elseif_list getElseifListNode() {
		return (Elseif_list) getChild(ELSEIF_LIST);
	}

	@Override
	protected Ast getElseNode() {
		return getChild(ELSE);
	}
}
