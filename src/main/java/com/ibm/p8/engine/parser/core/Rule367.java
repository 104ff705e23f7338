/*
 * Forms a variable_name from an expr wrapped in curly braces, giving three symbols in order.
 */
package com.ibm.p8.engine.parser.core;

class Rule367 extends Rule {

	@Override
	public int getNumber() {
		return 367;
	}

	@Override
	public String getLhs() {
		return "variable_name";
	}

	@Override
	public int getSize() {
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_CURLY_OPEN";
		}
		case 1: {
			return "expr";
		}
		case 2: {
			return "T_CURLY_CLOSE";
		}
		default: {
			// Indexes outside 0 to 2 throw, so callers must bound their loop by getSize, which
			// returns 3.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 367: variable_name ::= T_CURLY_OPEN expr T_CURLY_CLOSE ";
	}
}
