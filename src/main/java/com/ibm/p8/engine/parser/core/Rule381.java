/*
 * Keyed pair production: an expr, a T_DOUBLE_ARROW, then another expr.
 */
package com.ibm.p8.engine.parser.core;

class Rule381 extends Rule {

	@Override
	public int getNumber() {
		return 381;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair";
	}

	@Override
	public int getSize() {
		// Positions 0 and 2 both return expr, so the key and the value can be told apart only by
		// index, not by symbol name.
		return 3;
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
			return "expr";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 381: non_empty_array_pair ::= expr T_DOUBLE_ARROW expr ";
	}
}
