/*
 * Supplies a four-symbol production as fixed answers: T_ISSET followed by isset_variables wrapped
 * in T_LPAR and T_RPAR.
 */
package com.ibm.p8.engine.parser.core;

class Rule257 extends Rule {

/*
	pw_functions_oo ::= T_ISSET T_LPAR isset_variables T_RPAR
*/

	public int getNumber() {
		return 257;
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
				return "T_ISSET";
			case 1:
				return "T_LPAR";
			case 2:
				return "isset_variables";
			case 3:
				return "T_RPAR";
			// Positions 0 to 3 cover the keyword, both parentheses and the list. Any other index
			// throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 257: pw_functions_oo ::= T_ISSET T_LPAR isset_variables T_RPAR ";
	}

}
