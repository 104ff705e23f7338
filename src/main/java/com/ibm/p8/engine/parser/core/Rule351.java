/*
 * Grammar rule 351 builds a base_variable from simple_indirect_reference followed by
 * reference_variable, mirroring what rule 345 does for variable_without_objects.
 */
package com.ibm.p8.engine.parser.core;

class Rule351 extends Rule {

	public int getNumber() {
		return 351;
	}

	public String getLhs() {
		return "base_variable";
	}

	public int getSize() {
		return 2;
	}

	/**
	 * The rule has two symbols, so offsets 0 and 1 are valid and offset 2 already throws with the
	 * range 0 to 1.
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
		return "Rule 351: " + getLhs() + " ::= " + "simple_indirect_reference" + " " + "reference_variable" + " ";
	}

}
