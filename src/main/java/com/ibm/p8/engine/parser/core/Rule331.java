/*
 * Grammar rule 331 is an empty production: possible_comma derives no right-hand symbols, so
 * getSize returns 0.
 */
package com.ibm.p8.engine.parser.core;

class Rule331 extends Rule {

	public int getNumber() {
		return 331;
	}

	public String getLhs() {
		return "possible_comma";
	}

	public int getSize() {
		return 0;
	}

	public String getRhs(int offs) {
		switch (offs) {
			
			default:
				// With no case labels, every offset lands here, and the bound 0 - 1 makes the
				// message read "not between 0 and -1".
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and " + (0 - 1));
		}
	}

	public String toString() {
		return "Rule 331: " + getLhs() + " ::= ";
	}

}
