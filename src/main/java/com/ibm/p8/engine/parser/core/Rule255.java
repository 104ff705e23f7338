/*
 * Supplies a two-symbol production as fixed answers: a variable followed by T_DEC, the postfix
 * mirror of rule 243.
 */
package com.ibm.p8.engine.parser.core;

class Rule255 extends Rule {

/*
	pw_postconversion_expr_oo ::= variable T_DEC
*/

	public int getNumber() {
		return 255;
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
				return "T_DEC";
			// Indices other than 0 and 1 throw, in line with getSize returning 2.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 255: pw_postconversion_expr_oo ::= variable T_DEC ";
	}

}
