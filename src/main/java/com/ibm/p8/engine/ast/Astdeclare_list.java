package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The one-declaration form is flattened into its parent. The inherited generate runs the
 * declarations in order.
 * <pre>
 * declare_list:
 *       variable_declaration
 *     | declare_list T_COMMA variable_declaration
 * </pre>
 */
public class Astdeclare_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstdeclare_list(this);
	}

}
