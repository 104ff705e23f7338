/*
 * Supplies a two-symbol production as fixed answers. T_REQUIRE takes a pw_logical_expr_oo with no
 * parentheses, following the same shape as rule 260.
 */
package com.ibm.p8.engine.parser.core;

class Rule262 extends Rule {

/*
	pw_functions_oo ::= T_REQUIRE pw_logical_expr_oo
*/

	public int getNumber() {
		return 262;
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
				return "T_REQUIRE";
			case 1:
				return "pw_logical_expr_oo";
			// Indices other than 0 and 1 throw rather than returning a symbol.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 262: pw_functions_oo ::= T_REQUIRE pw_logical_expr_oo ";
	}

}
