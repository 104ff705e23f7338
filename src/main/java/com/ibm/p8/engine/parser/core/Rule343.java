/*
 * Grammar rule 343 is the empty method_or_not production, so method_or_not may match nothing.
 */
package com.ibm.p8.engine.parser.core;

class Rule343 extends Rule {

	public int getNumber() {
		return 343;
	}

	public String getLhs() {
		return "method_or_not";
	}

	public int getSize() {
		return 0;
	}

	public String getRhs(int offs) {
		switch (offs) {
			
			default:
				// No case labels exist, so every offset throws, and the message reads "not between
				// 0 and -1".
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and " + (0 - 1));
		}
	}

	public String toString() {
		return "Rule 343: " + getLhs() + " ::= ";
	}

}
