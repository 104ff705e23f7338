/*
 * Unkeyed reference pair: a T_AMPERSAND followed by a variable, the two-symbol counterpart of
 * Rule383 without the expr and T_DOUBLE_ARROW.
 */
package com.ibm.p8.engine.parser.core;

class Rule384 extends Rule {

	@Override
	public int getNumber() {
		return 384;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair_ref";
	}

	@Override
	public int getSize() {
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_AMPERSAND";
		}
		case 1: {
			return "variable";
		}
		default: {
			// Positions outside 0 and 1 throw.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 384: non_empty_array_pair_ref ::= T_AMPERSAND variable ";
	}
}
