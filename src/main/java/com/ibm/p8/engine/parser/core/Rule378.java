/*
 * Left-recursive production that appends a comma and one non_empty_array_pair to a
 * non_empty_array_pair_list.
 */
package com.ibm.p8.engine.parser.core;

class Rule378 extends Rule {

	@Override
	public int getNumber() {
		return 378;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair_list";
	}

	@Override
	public int getSize() {
		// For three pairs, Rule379 reduces the first pair and this rule reduces twice. Each
		// reduction takes the list so far, a T_COMMA and the next pair.
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "non_empty_array_pair_list";
		}
		case 1: {
			return "T_COMMA";
		}
		case 2: {
			return "non_empty_array_pair";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 378: non_empty_array_pair_list ::= non_empty_array_pair_list T_COMMA non_empty_array_pair ";
	}
}
