/*
 * Supplies a two-symbol production as fixed answers. T_REQUIRE_ONCE takes a pw_logical_expr_oo
 * with no parentheses, following the same shape as rule 262.
 */
package com.ibm.p8.engine.parser.core;

class Rule263 extends Rule {

/*
	pw_functions_oo ::= T_REQUIRE_ONCE pw_logical_expr_oo
*/

	public int getNumber() {
		return 263;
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
				return "T_REQUIRE_ONCE";
			case 1:
				return "pw_logical_expr_oo";
			// Indices other than 0 and 1 throw rather than returning a symbol.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 263: pw_functions_oo ::= T_REQUIRE_ONCE pw_logical_expr_oo ";
	}

}
