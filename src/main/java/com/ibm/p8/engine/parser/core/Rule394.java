/*
 * Longest encaps_var form, with six symbols: T_DOLLAR_OPEN_CURLY_BRACES, T_STRING_VARNAME, an expr
 * in brackets, then T_CURLY_CLOSE.
 */
package com.ibm.p8.engine.parser.core;

class Rule394 extends Rule {

	@Override
	public int getNumber() {
		return 394;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		// The expr sits at index 3, between the brackets at 2 and 4. Index 6 or higher, or any
		// negative index, throws.
		return 6;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_DOLLAR_OPEN_CURLY_BRACES";
		}
		case 1: {
			return "T_STRING_VARNAME";
		}
		case 2: {
			return "T_BRACKET_OPEN";
		}
		case 3: {
			return "expr";
		}
		case 4: {
			return "T_BRACKET_CLOSE";
		}
		case 5: {
			return "T_CURLY_CLOSE";
		}
		default: {
			// The range in this message mirrors getSize and must change together with it.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 5");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 394: encaps_var ::= T_DOLLAR_OPEN_CURLY_BRACES T_STRING_VARNAME T_BRACKET_OPEN expr T_BRACKET_CLOSE T_CURLY_CLOSE ";
	}
}
