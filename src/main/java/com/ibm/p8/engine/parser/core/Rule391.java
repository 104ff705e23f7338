/*
 * encaps_var form with a bracketed offset: T_VARIABLE, T_BRACKET_OPEN, encaps_var_offset and
 * T_BRACKET_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule391 extends Rule {

	@Override
	public int getNumber() {
		return 391;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		// The offset at index 2 is a nonterminal, so its own production, such as Rule396 for a
		// T_STRING, is reduced before this rule.
		return 4;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_VARIABLE";
		}
		case 1: {
			return "T_BRACKET_OPEN";
		}
		case 2: {
			return "encaps_var_offset";
		}
		case 3: {
			return "T_BRACKET_CLOSE";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 3");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 391: encaps_var ::= T_VARIABLE T_BRACKET_OPEN encaps_var_offset T_BRACKET_CLOSE ";
	}
}
