/*
 * Grammar rule 360 is the empty dim_offset production, used inside the brackets of rules 353 and
 * 363.
 */
package com.ibm.p8.engine.parser.core;

class Rule360 extends Rule {

	public int getNumber() {
		return 360;
	}

	public String getLhs() {
		return "dim_offset";
	}

	public int getSize() {
		return 0;
	}

	public String getRhs(int offs) {
		switch (offs) {
			
			default:
				// Every offset throws because there are no symbols, and 0 - 1 makes the reported
				// upper bound -1.
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and " + (0 - 1));
		}
	}

	public String toString() {
		return "Rule 360: " + getLhs() + " ::= ";
	}

}
