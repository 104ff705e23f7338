package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The cases of a switch, nested with the first case deepest.
 * <pre>
 * case_list:
 *       case_list case_block
 *     | (empty)
 * </pre>
 */
public class Astcase_list extends Ast {

	private static final int CHILD_CASE_LIST = 0;
	private static final int CASE_BLOCK = 1;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstcase_list(this);
	}

	/**
	 * The list of the cases before this one, or null at the empty end of the list.
	 */
	public Astcase_list getChildCaseList() {
		return (getNumChildren() == 0) ? null : (Astcase_list) getChild(CHILD_CASE_LIST);
	}

	/**
	 * The last case of this list, or null at the empty end of the list.
	 */
	public Astcase_block getCaseBlock() {
		return (getNumChildren() == 0) ? null : (Astcase_block) getChild(CASE_BLOCK);
	}
}
