/*
 * Grammar rule 363 is a left-recursive object_dim_list that appends T_BRACKET_OPEN, dim_offset and
 * T_BRACKET_CLOSE, matching the bracket suffix of rule 353.
 */
package com.ibm.p8.engine.parser.core;

class Rule363 extends Rule {

	public int getNumber() {
		return 363;
	}

	public String getLhs() {
		return "object_dim_list";
	}

	public int getSize() {
		return 4;
	}

	/**
	 * Offset 0 is the recursive object_dim_list and offset 2 is dim_offset, which may be empty
	 * through rule 360, so an empty bracket pair is accepted.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "object_dim_list";
			case 1:
				return "T_BRACKET_OPEN";
			case 2:
				return "dim_offset";
			case 3:
				return "T_BRACKET_CLOSE";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 3");
		}
	}

	public String toString() {
		return "Rule 363: " + getLhs() + " ::= " + "object_dim_list" + " " + "T_BRACKET_OPEN" + " " + "dim_offset" + " " + "T_BRACKET_CLOSE" + " ";
	}

}
