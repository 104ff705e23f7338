/*
 * Base production that starts a non_empty_array_pair_list from one non_empty_array_pair; Rule378
 * then extends the list one pair at a time.
 */
package com.ibm.p8.engine.parser.core;

class Rule379 extends Rule {

	@Override
	public int getNumber() {
		return 379;
	}

	@Override
	public String getLhs() {
		return "non_empty_array_pair_list";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "non_empty_array_pair";
		}
		default: {
			// Only index 0 is valid; others throw.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 379: non_empty_array_pair_list ::= non_empty_array_pair ";
	}
}
