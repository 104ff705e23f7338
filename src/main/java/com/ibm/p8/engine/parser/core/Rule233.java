/*
 * Supplies one grammar production as fixed answers: a three-symbol form whose left operand is a
 * plain variable. getSize and getRhs must agree on how many symbols there are.
 */
package com.ibm.p8.engine.parser.core;

class Rule233 extends Rule {

/*
	pw_productive_expr_oo ::= variable T_SLASH pw_instanceof_oo
*/

	public int getNumber() {
		return 233;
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
				return "T_SLASH";
			case 2:
				return "pw_instanceof_oo";
			default:
				// Any index outside 0 to 2 throws instead of returning a symbol, and that includes
				// negative indices.
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 233: pw_productive_expr_oo ::= variable T_SLASH pw_instanceof_oo ";
	}

}
