package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * member_modifier:
 *       T_PUBLIC
 *     | T_PROTECTED
 *     | T_PRIVATE
 *     | T_STATIC
 *     | T_ABSTRACT
 *     | T_FINAL
 * </pre>
 */
public class Astmember_modifier extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstmember_modifier(this);
	}

}
