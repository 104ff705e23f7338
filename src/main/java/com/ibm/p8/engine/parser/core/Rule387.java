/*
 * Empty production for encaps_list, the base that Rule385 and Rule386 grow from.
 */
package com.ibm.p8.engine.parser.core;

class Rule387 extends Rule {

	@Override
	public int getNumber() {
		return 387;
	}

	@Override
	public String getLhs() {
		return "encaps_list";
	}

	@Override
	public int getSize() {
		// There are no symbols, so getRhs throws for every position.
		return 0;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and -1");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 387: encaps_list ::= ";
	}
}
