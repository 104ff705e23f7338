/*
 * Grammar rule 355 is the non-recursive base of reference_variable, a single compound_variable,
 * and it ends the left recursion of rules 353 and 354.
 */
package com.ibm.p8.engine.parser.core;

class Rule355 extends Rule {

	public int getNumber() {
		return 355;
	}

	public String getLhs() {
		return "reference_variable";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 is valid because getSize returns 1; other offsets throw with the range 0 to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "compound_variable";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 355: " + getLhs() + " ::= " + "compound_variable" + " ";
	}

}
