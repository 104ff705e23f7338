/*
 * Grammar rule 344 makes variable_without_objects a single reference_variable; rule 345 adds a
 * simple_indirect_reference prefix.
 */
package com.ibm.p8.engine.parser.core;

class Rule344 extends Rule {

	public int getNumber() {
		return 344;
	}

	public String getLhs() {
		return "variable_without_objects";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 maps to a symbol, consistent with getSize returning 1; other offsets throw.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "reference_variable";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 344: " + getLhs() + " ::= " + "reference_variable" + " ";
	}

}
