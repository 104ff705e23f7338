/*
 * Supplies a one-symbol production as fixed answers. It lets a pw_allocation_expr_oo stand as a
 * pw_functions_oo with no extra tokens.
 */
package com.ibm.p8.engine.parser.core;

class Rule256 extends Rule {

/*
	pw_functions_oo ::= pw_allocation_expr_oo
*/

	public int getNumber() {
		return 256;
	}

	public String getLhs() {
		return "pw_functions_oo";
	}

	public int getSize() {
		return 1;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "pw_allocation_expr_oo";
			// Index 0 is the only valid position, and every other index throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 256: pw_functions_oo ::= pw_allocation_expr_oo ";
	}

}
