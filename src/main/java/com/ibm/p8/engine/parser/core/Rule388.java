/*
 * Left-recursive production that appends a T_ENCAPSED_AND_WHITESPACE token to a
 * static_encaps_list.
 */
package com.ibm.p8.engine.parser.core;

class Rule388 extends Rule {

	@Override
	public int getNumber() {
		return 388;
	}

	@Override
	public String getLhs() {
		return "static_encaps_list";
	}

	@Override
	public int getSize() {
		// Unlike Rule385 for encaps_list, this production appends only text tokens, building on
		// the empty base in Rule389.
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "static_encaps_list";
		}
		case 1: {
			return "T_ENCAPSED_AND_WHITESPACE";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 388: static_encaps_list ::= static_encaps_list T_ENCAPSED_AND_WHITESPACE ";
	}
}
