/*
 * Supplies a two-symbol production as fixed answers: the T_DEC counterpart of rule 242, which
 * likewise takes a variable operand.
 */
package com.ibm.p8.engine.parser.core;

class Rule243 extends Rule {

/*
	pw_preconversion_expr ::= T_DEC variable
*/

	public int getNumber() {
		return 243;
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
				return "T_DEC";
			case 1:
				return "variable";
			// Only indices 0 and 1 are valid; every other index throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 243: pw_preconversion_expr ::= T_DEC variable ";
	}

}
