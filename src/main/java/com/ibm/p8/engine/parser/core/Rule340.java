/*
 * Grammar rule 340 is the empty variable_properties production, and it ends the left recursion of
 * rule 339.
 */
package com.ibm.p8.engine.parser.core;

class Rule340 extends Rule {

	public int getNumber() {
		return 340;
	}

	public String getLhs() {
		return "variable_properties";
	}

	public int getSize() {
		return 0;
	}

	public String getRhs(int offs) {
		switch (offs) {
			
			default:
				// There are no right-hand symbols, so every offset throws; the bound is written as
				// 0 - 1, so the message ends in -1.
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and " + (0 - 1));
		}
	}

	public String toString() {
		return "Rule 340: " + getLhs() + " ::= ";
	}

}
