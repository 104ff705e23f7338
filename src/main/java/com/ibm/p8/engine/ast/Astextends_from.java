package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * extends_from:
 *       T_EXTENDS fully_qualified_class_name
 *     | (empty)
 * </pre>
 */
public class Astextends_from extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstextends_from(this);
	}

}
