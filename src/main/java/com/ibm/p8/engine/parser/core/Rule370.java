/*
 * Left-recursive production that appends a comma and one assignment_list_element to an
 * assignment_list.
 */
package com.ibm.p8.engine.parser.core;

class Rule370 extends Rule {

	@Override
	public int getNumber() {
		return 370;
	}

	@Override
	public String getLhs() {
		return "assignment_list";
	}

	@Override
	public int getSize() {
		// Size 3 counts the list, the T_COMMA and the element. For a,b,c, Rule371 reduces a, and
		// this rule then reduces twice, once for each comma and element.
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "assignment_list";
		}
		case 1: {
			return "T_COMMA";
		}
		case 2: {
			return "assignment_list_element";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 370: assignment_list ::= assignment_list T_COMMA assignment_list_element ";
	}
}
