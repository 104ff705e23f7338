/*
 * Supplies a two-symbol production as fixed answers. Unlike the cast forms, the operand after
 * T_INC is a variable, not a pw_postconversion_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule242 extends Rule {

/*
	pw_preconversion_expr ::= T_INC variable
*/

	public int getNumber() {
		return 242;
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
				return "T_INC";
			case 1:
				return "variable";
			// Out-of-range positions throw rather than returning null.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 242: pw_preconversion_expr ::= T_INC variable ";
	}

}
