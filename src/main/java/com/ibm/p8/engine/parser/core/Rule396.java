/*
 * Lets an encaps_var_offset be a single T_STRING; Rule391 uses this symbol at its index 2.
 */
package com.ibm.p8.engine.parser.core;

class Rule396 extends Rule {

	@Override
	public int getNumber() {
		return 396;
	}

	@Override
	public String getLhs() {
		return "encaps_var_offset";
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_STRING";
		}
		default: {
			// Any position other than 0 throws.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 0");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 396: encaps_var_offset ::= T_STRING ";
	}
}
