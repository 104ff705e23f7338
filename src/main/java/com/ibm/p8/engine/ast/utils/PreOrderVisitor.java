package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.VisitorBase;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Walks a tree visiting each node before its children: preVisit, the node's visit method,
 * the children in order, then postVisit. A visit may change the children of its own node.
 */
public abstract class PreOrderVisitor extends VisitorBase {

	public void visit(Ast ast) {
		preVisit(ast);
		ast.accept(this);
		for (int i = 0; i < ast.getNumChildren(); i++) {
			visit(ast.getChild(i));
		}
		postVisit(ast);
	}

	protected abstract void preVisit(Ast ast);

	protected abstract void postVisit(Ast ast);
}
