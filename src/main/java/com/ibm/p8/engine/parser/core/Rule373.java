/*
 * Lets an assignment_list_element be a nested list_expression. Through Rule375 that expression
 * holds another assignment_list, so the grammar allows lists to nest to any depth, each level
 * adding a T_LIST and a pair of parentheses.
 */
package com.ibm.p8.engine.parser.core;

class Rule373 extends Rule {

	@Override
	public int getNumber() {
		return 373;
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
			return "list_expression";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 373: assignment_list_element ::= list_expression ";
	}
}
