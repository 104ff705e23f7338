/*
 * Makes an array_pair_list from a non-empty pair list followed by a possible_comma symbol.
 */
package com.ibm.p8.engine.parser.core;

class Rule376 extends Rule {

	@Override
	public int getNumber() {
		return 376;
	}

	@Override
	public String getLhs() {
		return "array_pair_list";
	}

	@Override
	public int getSize() {
		// Size 2 counts symbols, not tokens: however many pairs the list holds, it fills position
		// 0 as a single nonterminal.
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "non_empty_array_pair_list";
		}
		case 1: {
			return "possible_comma";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 376: array_pair_list ::= non_empty_array_pair_list possible_comma ";
	}
}
