/*
 * Grammar rule 335 is the one-symbol counterpart of rule 334: non_empty_static_array_pair is a
 * lone static_scalar.
 */
package com.ibm.p8.engine.parser.core;

class Rule335 extends Rule {

	public int getNumber() {
		return 335;
	}

	public String getLhs() {
		return "non_empty_static_array_pair";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Any offset other than 0 throws, since this rule has exactly one right-hand symbol.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "static_scalar";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 335: " + getLhs() + " ::= " + "static_scalar" + " ";
	}

}
