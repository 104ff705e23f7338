/*
 * Grammar rule 359 is the dim_offset alternative that holds one expr; rule 360 is the empty
 * alternative.
 */
package com.ibm.p8.engine.parser.core;

class Rule359 extends Rule {

	public int getNumber() {
		return 359;
	}

	public String getLhs() {
		return "dim_offset";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 is valid, matching getSize of 1; any other offset throws.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "expr";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 359: " + getLhs() + " ::= " + "expr" + " ";
	}

}
