/*
 * Grammar rule 352 lets base_variable derive a single static_member, the form built by rule 346.
 */
package com.ibm.p8.engine.parser.core;

class Rule352 extends Rule {

	public int getNumber() {
		return 352;
	}

	public String getLhs() {
		return "base_variable";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Offset 0 is the only index that returns a name; any other offset throws.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "static_member";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 352: " + getLhs() + " ::= " + "static_member" + " ";
	}

}
