/*
 * Supplies a three-symbol production as fixed answers. Rule 239 lets pw_postconversion_expr_oo
 * stand alone; this form appends T_INSTANCEOF and a class_name_reference to it.
 */
package com.ibm.p8.engine.parser.core;

class Rule240 extends Rule {

/*
	pw_instanceof_oo ::= pw_postconversion_expr_oo T_INSTANCEOF class_name_reference
*/

	public int getNumber() {
		return 240;
	}

	public String getLhs() {
		return "pw_instanceof_oo";
	}

	public int getSize() {
		return 3;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "pw_postconversion_expr_oo";
			case 1:
				return "T_INSTANCEOF";
			case 2:
				return "class_name_reference";
			// Positions outside 0 to 2 throw, matching getSize returning 3.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 240: pw_instanceof_oo ::= pw_postconversion_expr_oo T_INSTANCEOF class_name_reference ";
	}

}
