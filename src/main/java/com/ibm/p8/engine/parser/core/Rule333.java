/*
 * Grammar rule 333 is the base case: non_empty_static_array_pair_list is a single
 * non_empty_static_array_pair, which ends the recursion of rule 332.
 */
package com.ibm.p8.engine.parser.core;

class Rule333 extends Rule {

	public int getNumber() {
		return 333;
	}

	public String getLhs() {
		return "non_empty_static_array_pair_list";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 is valid because getSize is 1; toString prints the same single symbol.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "non_empty_static_array_pair";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 333: " + getLhs() + " ::= " + "non_empty_static_array_pair" + " ";
	}

}
