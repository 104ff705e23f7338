/*
 * Empty production for assignment_list_element, so with Rule370 a slot between commas may hold
 * nothing.
 */
package com.ibm.p8.engine.parser.core;

class Rule374 extends Rule {

	@Override
	public int getNumber() {
		return 374;
	}

	@Override
	public String getLhs() {
		return "assignment_list_element";
	}

	@Override
	public int getSize() {
		// With zero symbols getRhs has no valid position and throws for every index, which is why
		// the message range ends at -1.
		return 0;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and -1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 374: assignment_list_element ::= ";
	}
}
