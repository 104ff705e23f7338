/*
 * Empty production for array_pair_list, so that symbol may match no input at all.
 */
package com.ibm.p8.engine.parser.core;

class Rule377 extends Rule {

	@Override
	public int getNumber() {
		return 377;
	}

	@Override
	public String getLhs() {
		return "array_pair_list";
	}

	@Override
	public int getSize() {
		// With size 0, every getRhs call throws, whatever the position.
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
		return "Rule 377: array_pair_list ::= ";
	}
}
