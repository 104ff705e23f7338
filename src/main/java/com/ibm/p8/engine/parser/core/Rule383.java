/*
 * Keyed reference pair: an expr, a T_DOUBLE_ARROW, a T_AMPERSAND and a variable, in that order.
 */
package com.ibm.p8.engine.parser.core;

class Rule383 extends Rule {

	@Override
	public int getNumber() {
		return 383;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair_ref";
	}

	@Override
	public int getSize() {
		// Size 4 matches the four cases of getRhs. Index 3, the variable, is the last valid
		// position, and 4 or more throws.
		return 4;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "expr";
		}
		case 1: {
			return "T_DOUBLE_ARROW";
		}
		case 2: {
			return "T_AMPERSAND";
		}
		case 3: {
			return "variable";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 3");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 383: non_empty_array_pair_ref ::= expr T_DOUBLE_ARROW T_AMPERSAND variable ";
	}
}
