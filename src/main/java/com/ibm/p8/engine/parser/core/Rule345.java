/*
 * Grammar rule 345 forms a variable_without_objects from simple_indirect_reference followed by
 * reference_variable, the prefixed form of rule 344.
 */
package com.ibm.p8.engine.parser.core;

class Rule345 extends Rule {

	public int getNumber() {
		return 345;
	}

	public String getLhs() {
		return "variable_without_objects";
	}

	public int getSize() {
		return 2;
	}

	/**
	 * Offset 0 is the simple_indirect_reference prefix and offset 1 is reference_variable; any
	 * other offset throws with the range 0 to 1.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "simple_indirect_reference";
			case 1:
				return "reference_variable";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 345: " + getLhs() + " ::= " + "simple_indirect_reference" + " " + "reference_variable" + " ";
	}

}
