/*
 * Production for list_expression: T_LIST, a left parenthesis, an assignment_list and a right
 * parenthesis, read by positions 0 to 3.
 */
package com.ibm.p8.engine.parser.core;

class Rule375 extends Rule {

	@Override
	public int getNumber() {
		return 375;
	}

	@Override
	public String getLhs() {
		return "list_expression";
	}

	@Override
	public int getSize() {
		// Through Rule373, the assignment_list at index 2 may itself hold list_expression
		// elements.
		return 4;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_LIST";
		}
		case 1: {
			return "T_LPAR";
		}
		case 2: {
			return "assignment_list";
		}
		case 3: {
			return "T_RPAR";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 3");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 375: list_expression ::= T_LIST T_LPAR assignment_list T_RPAR ";
	}
}
