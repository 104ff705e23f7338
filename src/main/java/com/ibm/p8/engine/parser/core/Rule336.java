/*
 * Grammar rule 336 derives expr from the single symbol pw_logical_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule336 extends Rule {

	public int getNumber() {
		return 336;
	}

	public String getLhs() {
		return "expr";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * getSize returns 1, so offset 0 is the only index that yields a name; any other offset throws
	 * with the range 0 to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "pw_logical_expr_oo";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 336: " + getLhs() + " ::= " + "pw_logical_expr_oo" + " ";
	}

}
