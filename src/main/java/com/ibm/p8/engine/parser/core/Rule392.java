/*
 * encaps_var form made of a T_VARIABLE, a T_OBJECT_OPERATOR and a T_STRING: three tokens with no
 * nonterminal among them.
 */
package com.ibm.p8.engine.parser.core;

class Rule392 extends Rule {

	@Override
	public int getNumber() {
		return 392;
	}

	@Override
	public String getLhs() {
		return "encaps_var";
	}

	@Override
	public int getSize() {
		return 3;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "T_VARIABLE";
		}
		case 1: {
			return "T_OBJECT_OPERATOR";
		}
		case 2: {
			return "T_STRING";
		}
		default: {
			// Indexes outside 0 to 2 throw, matching getSize of 3.
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 2");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 392: encaps_var ::= T_VARIABLE T_OBJECT_OPERATOR T_STRING ";
	}
}
