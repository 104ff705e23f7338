/*
 * Grammar rule 350 makes base_variable one reference_variable; rules 351 and 352 give the prefixed
 * and static_member alternatives.
 */
package com.ibm.p8.engine.parser.core;

class Rule350 extends Rule {

	public int getNumber() {
		return 350;
	}

	public String getLhs() {
		return "base_variable";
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
				return "reference_variable";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 350: " + getLhs() + " ::= " + "reference_variable" + " ";
	}

}
