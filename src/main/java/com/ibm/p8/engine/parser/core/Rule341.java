/*
 * Grammar rule 341 defines one variable_property as T_OBJECT_OPERATOR, object_property and
 * method_or_not, the same tail that follows the base in rule 337.
 */
package com.ibm.p8.engine.parser.core;

class Rule341 extends Rule {

	public int getNumber() {
		return 341;
	}

	public String getLhs() {
		return "variable_property";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * Offsets 0 to 2 return the symbols in the order toString prints them; offset 3 or any
	 * negative offset throws.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "T_OBJECT_OPERATOR";
			case 1:
				return "object_property";
			case 2:
				return "method_or_not";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 341: " + getLhs() + " ::= " + "T_OBJECT_OPERATOR" + " " + "object_property" + " " + "method_or_not" + " ";
	}

}
