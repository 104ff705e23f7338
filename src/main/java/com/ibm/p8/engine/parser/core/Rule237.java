/*
 * Supplies a two-symbol production as fixed answers: a T_MINUS prefix on a pw_instanceof_oo
 * operand, mirroring rule 236.
 */
package com.ibm.p8.engine.parser.core;

class Rule237 extends Rule {

/*
	pw_unary_minus_expr ::= T_MINUS pw_instanceof_oo
*/

	public int getNumber() {
		return 237;
	}

	public String getLhs() {
		return "pw_unary_minus_expr";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_MINUS";
			case 1:
				return "pw_instanceof_oo";
			// Indices other than 0 and 1 throw, which keeps getRhs consistent with getSize.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 237: pw_unary_minus_expr ::= T_MINUS pw_instanceof_oo ";
	}

}
