/*
 * Grammar rule 332 is left-recursive: it grows non_empty_static_array_pair_list by one T_COMMA and
 * one non_empty_static_array_pair, and rule 333 supplies the single-pair base case.
 */
package com.ibm.p8.engine.parser.core;

class Rule332 extends Rule {

	public int getNumber() {
		return 332;
	}

	public String getLhs() {
		return "non_empty_static_array_pair_list";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * Offsets 0 to 2 return the right-hand symbols in left-to-right order, matching getSize of 3;
	 * any other offset, including negatives, throws.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "non_empty_static_array_pair_list";
			case 1:
				return "T_COMMA";
			case 2:
				return "non_empty_static_array_pair";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 332: " + getLhs() + " ::= " + "non_empty_static_array_pair_list" + " " + "T_COMMA" + " " + "non_empty_static_array_pair" + " ";
	}

}
