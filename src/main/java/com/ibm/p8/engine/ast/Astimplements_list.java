package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * implements_list:
 *       T_IMPLEMENTS interface_list
 *     | (empty)
 * </pre>
 */
public class Astimplements_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstimplements_list(this);
	}

}
