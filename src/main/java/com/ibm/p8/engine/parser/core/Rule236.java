/*
 * Supplies a two-symbol production as fixed answers: a T_PLUS prefix applied to a pw_instanceof_oo
 * operand.
 */
package com.ibm.p8.engine.parser.core;

class Rule236 extends Rule {

/*
	pw_unary_plus_expr ::= T_PLUS pw_instanceof_oo
*/

	public int getNumber() {
		return 236;
	}

	public String getLhs() {
		return "pw_unary_plus_expr";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_PLUS";
			case 1:
				return "pw_instanceof_oo";
			// Only positions 0 and 1 exist, which is why getSize returns 2.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 236: pw_unary_plus_expr ::= T_PLUS pw_instanceof_oo ";
	}

}
