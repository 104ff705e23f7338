/*
 * Holds the production that forms a variable_name from one T_STRING token.
 */
package com.ibm.p8.engine.parser.core;

class Rule366 extends Rule {

	@Override
	public int getNumber() {
		return 366;
	}

	@Override
	public String getLhs() {
		return "variable_name";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_STRING";
		}
		default: {
			// Only position 0 exists, matching getSize of 1; any other index, including a negative
			// one, throws ArrayIndexOutOfBoundsException.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 366: variable_name ::= T_STRING ";
	}
}
