/*
 * Supplies one three-symbol production as fixed answers. It pairs with rule 234, which has
 * pw_productive_expr_oo at position 0 where this rule has variable.
 */
package com.ibm.p8.engine.parser.core;

class Rule235 extends Rule {

/*
	pw_productive_expr_oo ::= variable T_PERCENT pw_instanceof_oo
*/

	public int getNumber() {
		return 235;
	}

	public String getLhs() {
		return "pw_productive_expr_oo";
	}

	public int getSize() {
		return 3;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "variable";
			case 1:
				return "T_PERCENT";
			case 2:
				return "pw_instanceof_oo";
			// Any index outside 0 to 2 throws rather than returning null.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 235: pw_productive_expr_oo ::= variable T_PERCENT pw_instanceof_oo ";
	}

}
