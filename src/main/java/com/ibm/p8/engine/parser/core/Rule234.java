/*
 * Supplies one three-symbol production as fixed answers. Position 0 repeats the left-side symbol,
 * so the rule is left-recursive and repeated T_PERCENT operands group from the left.
 */
package com.ibm.p8.engine.parser.core;

class Rule234 extends Rule {

/*
	pw_productive_expr_oo ::= pw_productive_expr_oo T_PERCENT pw_instanceof_oo
*/

	public int getNumber() {
		return 234;
	}

	public String getLhs() {
		return "pw_productive_expr_oo";
	}

	public int getSize() {
		return 3;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "pw_productive_expr_oo";
			case 1:
				return "T_PERCENT";
			case 2:
				return "pw_instanceof_oo";
			default:
				// Any position below 0 or above 2 throws, in step with getSize returning 3.
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 234: pw_productive_expr_oo ::= pw_productive_expr_oo T_PERCENT pw_instanceof_oo ";
	}

}
