/*
 * Empty production for static_encaps_list, the base that Rule388 extends.
 */
package com.ibm.p8.engine.parser.core;

class Rule389 extends Rule {

	@Override
	public int getNumber() {
		return 389;
	}

	@Override
	public String getLhs() {
		return "static_encaps_list";
	}

	@Override
	public int getSize() {
		// A size of 0 leaves getRhs no valid index, so it always throws.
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
		return "Rule 389: static_encaps_list ::= ";
	}
}
