package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.parser.model.Ast;

import java.io.PrintStream;

/**
 * Prints a tree, one node a line, each indented under its parent.
 */
public class PrintVisitor extends PreOrderVisitor {

	protected final PrintStream out;

	/** Depth of the node being printed below the node the walk started at. */
	protected int depth = 0;

	public PrintVisitor(PrintStream out) {
		this.out = out;
	}

	@Override
	protected void preVisit(Ast ast) {
		out.println(prefix(ast) + ast + " line " + ast.getLineNumber());
		depth++;
	}

	@Override
	protected void postVisit(Ast ast) {
		depth--;
	}

	/**
	 * What goes before a node on its line.
	 */
	protected String prefix(Ast ast) {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			indent.append("  ");
		}
		return indent.toString();
	}
}
