/*
 * Grammar rule 357 writes a compound_variable as T_DOLLAR followed by an expr enclosed by
 * T_CURLY_OPEN and T_CURLY_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule357 extends Rule {

	public int getNumber() {
		return 357;
	}

	public String getLhs() {
		return "compound_variable";
	}

	public int getSize() {
		return 4;
	}

	/**
	 * The rule has four symbols, so offsets 0 to 3 are valid, with expr at offset 2; rule 358
	 * expresses a similar form with one combined opening symbol.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "T_DOLLAR";
			case 1:
				return "T_CURLY_OPEN";
			case 2:
				return "expr";
			case 3:
				return "T_CURLY_CLOSE";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 357: " + getLhs() + " ::= " + "T_DOLLAR" + " " + "T_CURLY_OPEN" + " " + "expr" + " " + "T_CURLY_CLOSE" + " ";
	}

}
