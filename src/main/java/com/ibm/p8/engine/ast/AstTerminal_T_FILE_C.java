package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Provides the name of the file being parsed as a value.
 *
 */
public class AstTerminal_T_FILE_C extends ConstantNode {

	/**
	 * @param ast
	 *        the node to be cast to this type
	 */
	public AstTerminal_T_FILE_C(Ast ast) {
		super(ast);
	}

	public AstTerminal_T_FILE_C() {
		super();
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_FILE_C(this);
	}

	@Override
	public void prepare() {
		// The file name is captured once, at prepare time, from this node's own recorded file
		// name.
		setValue(PHPString.create(getFileName()));
	}

}
