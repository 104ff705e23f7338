/*
 * Supplies a two-symbol production as fixed answers: T_TILDE before a pw_postconversion_expr_oo.
 * It is one of the pw_preconversion_expr alternatives numbered 241 to 252.
 */
package com.ibm.p8.engine.parser.core;

class Rule241 extends Rule {

/*
	pw_preconversion_expr ::= T_TILDE pw_postconversion_expr_oo
*/

	public int getNumber() {
		return 241;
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
				return "T_TILDE";
			case 1:
				return "pw_postconversion_expr_oo";
			// Indices other than 0 and 1 throw, so callers should bound their loop by getSize.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 241: pw_preconversion_expr ::= T_TILDE pw_postconversion_expr_oo ";
	}

}
