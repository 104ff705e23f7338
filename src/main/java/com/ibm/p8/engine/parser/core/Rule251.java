/*
 * Supplies a two-symbol production as fixed answers. It shares its left side and operand with rule
 * 245 and differs only in the leading T_FLOAT_CAST token.
 */
package com.ibm.p8.engine.parser.core;

class Rule251 extends Rule {

/*
	pw_preconversion_expr ::= T_FLOAT_CAST pw_postconversion_expr_oo
*/

	public int getNumber() {
		return 251;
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
				return "T_FLOAT_CAST";
			case 1:
				return "pw_postconversion_expr_oo";
			// Any index outside 0 to 1 throws, matching getSize.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 251: pw_preconversion_expr ::= T_FLOAT_CAST pw_postconversion_expr_oo ";
	}

}
