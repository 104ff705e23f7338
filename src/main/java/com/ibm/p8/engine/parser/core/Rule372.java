/*
 * Lets an assignment_list_element be a plain variable.
 */
package com.ibm.p8.engine.parser.core;

class Rule372 extends Rule {

	@Override
	public int getNumber() {
		return 372;
	}

	@Override
	public String getLhs() {
		return "assignment_list_element";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "variable";
		}
		default: {
			// getSize returns 1, so index 0 is the only valid position; every other value throws
			// ArrayIndexOutOfBoundsException.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 372: assignment_list_element ::= variable ";
	}
}
