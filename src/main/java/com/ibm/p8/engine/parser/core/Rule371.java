/*
 * Begins an assignment_list from a single assignment_list_element; this is the base case that
 * Rule370 extends.
 */
package com.ibm.p8.engine.parser.core;

class Rule371 extends Rule {

	@Override
	public int getNumber() {
		return 371;
	}

	@Override
	public String getLhs() {
		return "assignment_list";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "assignment_list_element";
		}
		default: {
			// Only position 0 is valid; every other index throws.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 371: assignment_list ::= assignment_list_element ";
	}
}
