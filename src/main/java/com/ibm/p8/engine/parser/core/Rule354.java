/*
 * Grammar rule 354 is a left-recursive reference_variable that appends an expr enclosed by
 * T_CURLY_OPEN and T_CURLY_CLOSE, the curly counterpart of rule 353.
 */
package com.ibm.p8.engine.parser.core;

class Rule354 extends Rule {

	public int getNumber() {
		return 354;
	}

	public String getLhs() {
		return "reference_variable";
	}

	public int getSize() {
		return 4;
	}

	/**
	 * Unlike rule 353, offset 2 names expr directly rather than dim_offset; the four symbols make
	 * offsets 0 to 3 valid.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "reference_variable";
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
		return "Rule 354: " + getLhs() + " ::= " + "reference_variable" + " " + "T_CURLY_OPEN" + " " + "expr" + " " + "T_CURLY_CLOSE" + " ";
	}

}
