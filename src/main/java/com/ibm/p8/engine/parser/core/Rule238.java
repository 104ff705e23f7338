/*
 * Supplies a two-symbol production as fixed answers, in which T_EXCLAMATION prefixes a
 * pw_instanceof_oo operand.
 */
package com.ibm.p8.engine.parser.core;

class Rule238 extends Rule {

/*
	pw_not ::= T_EXCLAMATION pw_instanceof_oo
*/

	public int getNumber() {
		return 238;
	}

	public String getLhs() {
		return "pw_not";
	}

	public int getSize() {
		return 2;
	}

	public String getRhs(int i) {
		switch (i) {
			case 0:
				return "T_EXCLAMATION";
			case 1:
				return "pw_instanceof_oo";
			// Any position other than 0 or 1 throws, negative positions included.
			default:
				throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 238: pw_not ::= T_EXCLAMATION pw_instanceof_oo ";
	}

}
