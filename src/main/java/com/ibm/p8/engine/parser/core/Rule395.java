/*
 * encaps_var form that wraps a variable in T_CURLY_OPEN and T_CURLY_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule395 extends Rule {

	@Override
	public int getNumber() {
		return 395;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		// It matches Rule393 in size, but it holds a variable rather than an expr and opens with
		// T_CURLY_OPEN rather than T_DOLLAR_OPEN_CURLY_BRACES.
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_CURLY_OPEN";
		}
		case 1: {
			return "variable";
		}
		case 2: {
			return "T_CURLY_CLOSE";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 395: encaps_var ::= T_CURLY_OPEN variable T_CURLY_CLOSE ";
	}
}
