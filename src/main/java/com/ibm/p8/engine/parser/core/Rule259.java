/*
 * Supplies a four-symbol production as fixed answers: T_EVAL with a general expr wrapped in T_LPAR
 * and T_RPAR.
 */
package com.ibm.p8.engine.parser.core;

class Rule259 extends Rule {

/*
	pw_functions_oo ::= T_EVAL T_LPAR expr T_RPAR
*/

	public int getNumber() {
		return 259;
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
				return "T_EVAL";
			case 1:
				return "T_LPAR";
			case 2:
				return "expr";
			case 3:
				return "T_RPAR";
			// Positions 0 to 3 are valid, matching getSize returning 4, and any other index
			// throws.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 259: pw_functions_oo ::= T_EVAL T_LPAR expr T_RPAR ";
	}

}
