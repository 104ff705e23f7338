package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.Astnon_empty_array_pair_list;
import com.ibm.p8.engine.ast.Astnon_empty_static_array_pair_list;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Compresses the element lists of array literals. The grammar builds a list of n elements as
 * n lists nested one in another; this lifts the elements of the nested lists into the outermost
 * one, so that the walks and the code generation of a large array do not go n levels deep.
 * It runs before the other walks, and only when the parser flattens trees.
 */
public class ArrayCompressionVisitor extends PreOrderVisitor {

	private final Parser parser;

	public ArrayCompressionVisitor(Parser parser) {
		this.parser = parser;
	}

	@Override
	protected void preVisit(Ast ast) {
	}

	@Override
	protected void postVisit(Ast ast) {
	}

	@Override
	public void visitAstnon_empty_array_pair_list(Astnon_empty_array_pair_list ast) {
		compress(ast);
	}

	@Override
	public void visitAstnon_empty_static_array_pair_list(Astnon_empty_static_array_pair_list ast) {
		compress(ast);
	}

	/**
	 * The nested list is always the first child (list , pair): its children take its place
	 * until the first child is an element, leaving elements and commas in source order.
	 */
	private void compress(Ast list) {
		if (!parser.getFlatten()) {
			return;
		}
		while (list.getNumChildren() > 0 && list.getChild(0).getClass() == list.getClass()) {
			list.flattenChild(0);
		}
	}
}
