/*
 * Supplies a four-symbol production as fixed answers: T_EMPTY with a single variable, rather than
 * a list, wrapped in T_LPAR and T_RPAR.
 */
package com.ibm.p8.engine.parser.core;

class Rule258 extends Rule {

/*
	pw_functions_oo ::= T_EMPTY T_LPAR variable T_RPAR
*/

	public int getNumber() {
		return 258;
	}

	public String getLhs() {
		return "pw_functions_oo";
	}

	public int getSize() {
		return 4;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_EMPTY";
			case 1:
				return "T_LPAR";
			case 2:
				return "variable";
			case 3:
				return "T_RPAR";
			// Positions 0 to 3 are valid, matching getSize returning 4, and any other index
			// throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 258: pw_functions_oo ::= T_EMPTY T_LPAR variable T_RPAR ";
	}

}
