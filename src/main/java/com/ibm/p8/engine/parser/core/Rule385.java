/*
 * Left-recursive production that appends one encaps_var to an encaps_list.
 */
package com.ibm.p8.engine.parser.core;

class Rule385 extends Rule {

	@Override
	public int getNumber() {
		return 385;
	}

	@Override
	public String getLhs() {
		return "encaps_list";
	}

	@Override
	public int getSize() {
		// Starting from the empty encaps_list of Rule387, each variable in a sequence is added by
		// one reduction of this rule.
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "encaps_list";
		}
		case 1: {
			return "encaps_var";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 385: encaps_list ::= encaps_list encaps_var ";
	}
}
