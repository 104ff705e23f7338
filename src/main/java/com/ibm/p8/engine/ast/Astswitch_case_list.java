package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The body of a switch.
 * <pre>
 * switch_case_list:
 *       T_CURLY_OPEN case_list T_CURLY_CLOSE
 *     | T_CURLY_OPEN T_SEMICOLON case_list T_CURLY_CLOSE
 *     | T_COLON case_list T_ENDSWITCH T_SEMICOLON
 *     | T_COLON T_SEMICOLON case_list T_ENDSWITCH T_SEMICOLON
 * </pre>
 */
public class Astswitch_case_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstswitch_case_list(this);
	}

	/**
	 * The case list, which stands after the opening brace or colon and an optional semicolon.
	 */
	public Astcase_list getCaseList() {
		for (int i = 0; i < getNumChildren(); i++) {
			if (getChild(i) instanceof Astcase_list) {
				return (Astcase_list) getChild(i);
			}
		}
		return null;
	}
}
