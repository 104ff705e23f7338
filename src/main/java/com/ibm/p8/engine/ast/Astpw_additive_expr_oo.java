package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_additive_expr_oo:
 *       pw_productive_expr_oo
 *     | pw_additive_expr_oo T_PLUS pw_productive_expr_oo
 *     | variable T_PLUS pw_productive_expr_oo
 *     | pw_additive_expr_oo T_MINUS pw_productive_expr_oo
 *     | variable T_MINUS pw_productive_expr_oo
 *     | pw_additive_expr_oo T_PERIOD pw_productive_expr_oo
 *     | variable T_PERIOD pw_productive_expr_oo
 * </pre>
 */
public class Astpw_additive_expr_oo extends Ast {

	public Astpw_additive_expr_oo() {
	}

	public Astpw_additive_expr_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_additive_expr_oo(this);
	}

}
