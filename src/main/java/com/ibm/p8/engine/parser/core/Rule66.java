/*
 * Describes grammar rule 66 as constants: interface_list built from one
 * fully_qualified_class_name, the base case that Rule 67 grows one name at a time.
 */
package com.ibm.p8.engine.parser.core;

/**
 * interface_list as a single fully_qualified_class_name.
 */
class Rule66 extends Rule
{
    public int getNumber() { return 66; }
    public String getLhs() { return "interface_list"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "fully_qualified_class_name";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 66: interface_list ::= fully_qualified_class_name ";
    }
}
