/*
 * Base case of simple_indirect_reference, a single T_DOLLAR token; Rule369 then adds one dollar
 * per reduction.
 */
package com.ibm.p8.engine.parser.core;

class Rule368 extends Rule {

	@Override
	public int getNumber() {
		return 368;
	}

	@Override
	public String getLhs() {
		return "simple_indirect_reference";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_DOLLAR";
		}
		default: {
			// Position 0 is the only valid index because getSize returns 1.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 368: simple_indirect_reference ::= T_DOLLAR ";
	}
}
