package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.parser.model.Ast;

import java.io.PrintStream;

/**
 * Prints a tree with lines joining each node to its parent:
 * <pre>
 * Asttop_statement_list
 * +-- Astunticked_statement_EchoStatement
 * |   +-- AstTerminal_T_ECHO(echo)
 * |   `-- AstTerminal_T_SEMICOLON(;)
 * `-- ...
 * </pre>
 */
public class AsciiArtPrintVisitor extends PrintVisitor {

	public AsciiArtPrintVisitor(PrintStream out) {
		super(out);
	}

	/**
	 * Walks up from the node to the depth the walk started at: the node's own branch, then for
	 * each ancestor a bar when more of its siblings follow.
	 */
	@Override
	protected String prefix(Ast ast) {
		if (depth == 0) {
			return "";
		}
		StringBuilder prefix = new StringBuilder(isLastChild(ast) ? "`-- " : "+-- ");
		Ast ancestor = ast.getParent();
		for (int level = depth - 1; level > 0; level--) {
			prefix.insert(0, isLastChild(ancestor) ? "    " : "|   ");
			ancestor = ancestor.getParent();
		}
		return prefix.toString();
	}

	private static boolean isLastChild(Ast ast) {
		Ast parent = ast.getParent();
		return parent == null || parent.getChild(parent.getNumChildren() - 1) == ast;
	}
}
