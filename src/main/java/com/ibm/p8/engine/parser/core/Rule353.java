/*
 * Grammar rule 353 is a left-recursive reference_variable that appends a bracketed dim_offset, so
 * repeated use stacks any number of bracket suffixes.
 */
package com.ibm.p8.engine.parser.core;

class Rule353 extends Rule {

	public int getNumber() {
		return 353;
	}

	public String getLhs() {
		return "reference_variable";
	}

	public int getSize() {
		return 4;
	}

	/**
	 * Offset 2 is dim_offset, which rule 360 allows to be empty, so the brackets at offsets 1 and
	 * 3 may enclose nothing.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "reference_variable";
			case 1:
				return "T_BRACKET_OPEN";
			case 2:
				return "dim_offset";
			case 3:
				return "T_BRACKET_CLOSE";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 353: " + getLhs() + " ::= " + "reference_variable" + " " + "T_BRACKET_OPEN" + " " + "dim_offset" + " " + "T_BRACKET_CLOSE" + " ";
	}

}
