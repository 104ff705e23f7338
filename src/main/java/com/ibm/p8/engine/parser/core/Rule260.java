/*
 * Supplies a two-symbol production as fixed answers. T_INCLUDE takes a pw_logical_expr_oo with no
 * parentheses, so the length is 2, not 4.
 */
package com.ibm.p8.engine.parser.core;

class Rule260 extends Rule {

/*
	pw_functions_oo ::= T_INCLUDE pw_logical_expr_oo
*/

	public int getNumber() {
		return 260;
	}

	public String getLhs() {
		return "pw_functions_oo";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_INCLUDE";
			case 1:
				return "pw_logical_expr_oo";
			// Indices other than 0 and 1 throw rather than returning a symbol.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 260: pw_functions_oo ::= T_INCLUDE pw_logical_expr_oo ";
	}

}
