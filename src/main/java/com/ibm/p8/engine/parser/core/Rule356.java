/*
 * Grammar rule 356 makes compound_variable the single symbol T_VARIABLE.
 */
package com.ibm.p8.engine.parser.core;

class Rule356 extends Rule {

	public int getNumber() {
		return 356;
	}

	public String getLhs() {
		return "compound_variable";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 is valid since getSize returns 1; any other offset throws with the range 0 to
	 * 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "T_VARIABLE";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 356: " + getLhs() + " ::= " + "T_VARIABLE" + " ";
	}

}
