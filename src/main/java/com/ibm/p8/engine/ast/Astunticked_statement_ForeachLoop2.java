package com.ibm.p8.engine.ast;

/**
 * The foreach over an expression (rather than a variable). NodeSpecialiserVisitor makes
 * Astunticked_statement_ForeachLoop for both forms, which generates either.
 * <pre>
 * unticked_statement:
 *       T_FOREACH T_LPAR expr T_AS foreach_variable foreach_optional_arg T_RPAR foreach_statement
 * </pre>
 */
public class Astunticked_statement_ForeachLoop2 extends Astunticked_statement {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstunticked_statement_ForeachLoop2(this);
	}

}
