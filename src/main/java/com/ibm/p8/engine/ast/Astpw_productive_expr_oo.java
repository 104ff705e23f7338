package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_productive_expr_oo:
 *       pw_instanceof_oo
 *     | pw_productive_expr_oo T_ASTERISK pw_instanceof_oo
 *     | variable T_ASTERISK pw_instanceof_oo
 *     | pw_productive_expr_oo T_SLASH pw_instanceof_oo
 *     | variable T_SLASH pw_instanceof_oo
 *     | pw_productive_expr_oo T_PERCENT pw_instanceof_oo
 *     | variable T_PERCENT pw_instanceof_oo
 * </pre>
 */
public class Astpw_productive_expr_oo extends Ast {

	public Astpw_productive_expr_oo() {
	}

	public Astpw_productive_expr_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_productive_expr_oo(this);
	}

}
