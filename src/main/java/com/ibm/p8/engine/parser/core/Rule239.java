/*
 * Supplies a one-symbol production as fixed answers. It lets a pw_postconversion_expr_oo stand as
 * a pw_instanceof_oo with no operator.
 */
package com.ibm.p8.engine.parser.core;

class Rule239 extends Rule {

/*
	pw_instanceof_oo ::= pw_postconversion_expr_oo
*/

	public int getNumber() {
		return 239;
	}

	public String getLhs() {
		return "pw_instanceof_oo";
	}

	public int getSize() {
		return 1;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "pw_postconversion_expr_oo";
			// Index 0 is the only valid position, and every other index throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 239: pw_instanceof_oo ::= pw_postconversion_expr_oo ";
	}

}
