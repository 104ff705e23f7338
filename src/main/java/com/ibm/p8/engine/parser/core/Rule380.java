/*
 * Lets a non_empty_array_pair be a non_empty_array_pair_ref, whose alternatives, Rule383 and
 * Rule384, both end with T_AMPERSAND and a variable.
 */
package com.ibm.p8.engine.parser.core;

class Rule380 extends Rule {

	@Override
	public int getNumber() {
		return 380;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "non_empty_array_pair_ref";
		}
		default: {
			// Positions other than 0 throw.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 380: non_empty_array_pair ::= non_empty_array_pair_ref ";
	}
}
