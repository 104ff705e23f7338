/*
 * Simplest encaps_var form, a single T_VARIABLE token.
 */
package com.ibm.p8.engine.parser.core;

class Rule390 extends Rule {

	@Override
	public int getNumber() {
		return 390;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_VARIABLE";
		}
		default: {
			// getSize returns 1, so only index 0 is valid; other positions throw
			// ArrayIndexOutOfBoundsException.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 390: encaps_var ::= T_VARIABLE ";
	}
}
