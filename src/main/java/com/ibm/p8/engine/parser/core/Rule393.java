/*
 * encaps_var form that opens with T_DOLLAR_OPEN_CURLY_BRACES, holds an expr and closes with
 * T_CURLY_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule393 extends Rule {

	@Override
	public int getNumber() {
		return 393;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		// The opening is a single token, not T_DOLLAR plus T_CURLY_OPEN, which keeps the size at
		// 3. Rule395 also has three symbols but opens with T_CURLY_OPEN.
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_DOLLAR_OPEN_CURLY_BRACES";
		}
		case 1: {
			return "expr";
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
		return "Rule 393: encaps_var ::= T_DOLLAR_OPEN_CURLY_BRACES expr T_CURLY_CLOSE ";
	}
}
