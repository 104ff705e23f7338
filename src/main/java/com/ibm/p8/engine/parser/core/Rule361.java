/*
 * Grammar rule 361 makes object_property one object_dim_list, which rule 363 extends with bracket
 * suffixes.
 */
package com.ibm.p8.engine.parser.core;

class Rule361 extends Rule {

	public int getNumber() {
		return 361;
	}

	public String getLhs() {
		return "object_property";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Offset 0 is the only valid index, as getSize returns 1; other offsets throw with the range 0
	 * to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "object_dim_list";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 361: " + getLhs() + " ::= " + "object_dim_list" + " ";
	}

}
