/*
 * AST node whose only behaviour is dispatching itself to its visitor method.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

public class Astpossibly_binary extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpossibly_binary(this);
	}

}
