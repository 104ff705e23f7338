/*
 * Grammar rule 334 builds a non_empty_static_array_pair from two static_scalar symbols joined by
 * T_DOUBLE_ARROW.
 */
package com.ibm.p8.engine.parser.core;

class Rule334 extends Rule {

	public int getNumber() {
		return 334;
	}

	public String getLhs() {
		return "non_empty_static_array_pair";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * The name static_scalar appears at both offset 0 and offset 2, so a caller can tell the left
	 * side from the right only by offset, never by name.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "static_scalar";
			case 1:
				return "T_DOUBLE_ARROW";
			case 2:
				return "static_scalar";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 334: " + getLhs() + " ::= " + "static_scalar" + " " + "T_DOUBLE_ARROW" + " " + "static_scalar" + " ";
	}

}
