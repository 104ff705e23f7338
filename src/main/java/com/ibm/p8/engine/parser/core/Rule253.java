/*
 * Supplies a one-symbol production as fixed answers. It lets a pw_functions_oo stand unchanged as
 * a pw_postconversion_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule253 extends Rule {

/*
	pw_postconversion_expr_oo ::= pw_functions_oo
*/

	public int getNumber() {
		return 253;
	}

	public String getLhs() {
		return "pw_postconversion_expr_oo";
	}

	public int getSize() {
		return 1;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "pw_functions_oo";
			// Index 0 is the only valid position, and every other index throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 253: pw_postconversion_expr_oo ::= pw_functions_oo ";
	}

}
