/*
 * Left-recursive production that extends a simple_indirect_reference by one more T_DOLLAR. With
 * Rule368 as the base, a run of three dollar signs reduces once through Rule368 and then twice
 * through this rule.
 */
package com.ibm.p8.engine.parser.core;

class Rule369 extends Rule {

	@Override
	public int getNumber() {
		return 369;
	}

	@Override
	public String getLhs() {
		return "simple_indirect_reference";
	}

	@Override
	public int getSize() {
		return 2;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "simple_indirect_reference";
		}
		case 1: {
			return "T_DOLLAR";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 369: simple_indirect_reference ::= simple_indirect_reference T_DOLLAR ";
	}
}
