package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * top_statement:
 *       statement
 *     | function_declaration_statement
 *     | class_declaration_statement
 *     | halt_compiler_statement
 *     | T_DOC_COMMENT
 * </pre>
 */
public class Asttop_statement extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAsttop_statement(this);
	}

}
