/*
 * Grammar rule 362 is the object_property alternative that is one variable_without_objects, as
 * defined by rules 344 and 345.
 */
package com.ibm.p8.engine.parser.core;

class Rule362 extends Rule {

	public int getNumber() {
		return 362;
	}

	public String getLhs() {
		return "object_property";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 returns a name; any other offset throws, and the message reports the range 0
	 * to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "variable_without_objects";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 362: " + getLhs() + " ::= " + "variable_without_objects" + " ";
	}

}
