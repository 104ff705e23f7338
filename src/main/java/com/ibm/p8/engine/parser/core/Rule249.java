/*
 * Supplies a two-symbol production as fixed answers, in which a T_BOOL_CAST token precedes a
 * pw_postconversion_expr_oo operand.
 */
package com.ibm.p8.engine.parser.core;

class Rule249 extends Rule {

/*
	pw_preconversion_expr ::= T_BOOL_CAST pw_postconversion_expr_oo
*/

	public int getNumber() {
		return 249;
	}

	public String getLhs() {
		return "pw_preconversion_expr";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_BOOL_CAST";
			case 1:
				return "pw_postconversion_expr_oo";
			// Any index outside 0 to 1 throws, matching the length that getSize reports.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 249: pw_preconversion_expr ::= T_BOOL_CAST pw_postconversion_expr_oo ";
	}

}
