/*
 * Left-recursive production that appends one T_ENCAPSED_AND_WHITESPACE token to an encaps_list.
 */
package com.ibm.p8.engine.parser.core;

class Rule386 extends Rule {

	@Override
	public int getNumber() {
		return 386;
	}

	@Override
	public String getLhs() {
		return "encaps_list";
	}

	@Override
	public int getSize() {
		// Together with Rule385, it lets text tokens and encaps_var items follow one another in
		// any order, each reduction adding exactly one symbol after the list.
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "encaps_list";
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
		return "Rule 386: encaps_list ::= encaps_list T_ENCAPSED_AND_WHITESPACE ";
	}
}
