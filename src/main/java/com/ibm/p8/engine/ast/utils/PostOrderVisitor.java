package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.VisitorBase;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Walks a tree visiting each node after its children: preVisit, the children in order, the
 * node's visit method, then postVisit. A visit may replace its node in the parent.
 */
public abstract class PostOrderVisitor extends VisitorBase {

	public void visit(Ast ast) {
		preVisit(ast);
		for (int i = 0; i < ast.getNumChildren(); i++) {
			visit(ast.getChild(i));
		}
		ast.accept(this);
		postVisit(ast);
	}

	protected abstract void preVisit(Ast ast);

	protected abstract void postVisit(Ast ast);
}
