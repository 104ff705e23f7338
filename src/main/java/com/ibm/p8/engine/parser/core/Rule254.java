/*
 * Supplies a two-symbol production as fixed answers: a variable followed by T_INC, the postfix
 * mirror of rule 242.
 */
package com.ibm.p8.engine.parser.core;

class Rule254 extends Rule {

/*
	pw_postconversion_expr_oo ::= variable T_INC
*/

	public int getNumber() {
		return 254;
	}

	public String getLhs() {
		return "pw_postconversion_expr_oo";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "variable";
			case 1:
				return "T_INC";
			// Indices other than 0 and 1 throw, in line with getSize returning 2.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 254: pw_postconversion_expr_oo ::= variable T_INC ";
	}

}
