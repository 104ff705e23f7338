/*
 * Grammar rule 358 builds a compound_variable that opens with T_DOLLAR_OPEN_CURLY_BRACES, followed
 * by expr and T_CURLY_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule358 extends Rule {

	public int getNumber() {
		return 358;
	}

	public String getLhs() {
		return "compound_variable";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * It has three symbols against the four of rule 357 because one opening symbol stands in place
	 * of T_DOLLAR plus T_CURLY_OPEN, which puts expr at offset 1.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "T_DOLLAR_OPEN_CURLY_BRACES";
			case 1:
				return "expr";
			case 2:
				return "T_CURLY_CLOSE";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 358: " + getLhs() + " ::= " + "T_DOLLAR_OPEN_CURLY_BRACES" + " " + "expr" + " " + "T_CURLY_CLOSE" + " ";
	}

}
