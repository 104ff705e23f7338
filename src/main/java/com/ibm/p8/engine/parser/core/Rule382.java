/*
 * Pair given by a single expr with no T_DOUBLE_ARROW, unlike the three-symbol form in Rule381.
 */
package com.ibm.p8.engine.parser.core;

class Rule382 extends Rule {

	@Override
	public int getNumber() {
		return 382;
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
			return "expr";
		}
		default: {
			// Every index except 0 throws.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 382: non_empty_array_pair ::= expr ";
	}
}
