/*
 * Holds the production that starts an object_dim_list from a single variable_name.
 */
package com.ibm.p8.engine.parser.core;

class Rule365 extends Rule {

	@Override
	public int getNumber() {
		return 365;
	}

	@Override
	public String getLhs() {
		return "object_dim_list";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "variable_name";
		}
		default: {
			// getSize returns 1, so only index 0 is valid; any other position, negatives included,
			// throws instead of returning null.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 365: object_dim_list ::= variable_name ";
	}
}
