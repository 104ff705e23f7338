/*
 * Describes grammar rule 78 as constants: declare_list built from one variable_declaration, the
 * base case that Rule 79 extends.
 */
package com.ibm.p8.engine.parser.core;

/**
 * declare_list as a single variable_declaration.
 */
class Rule78 extends Rule
{
    public int getNumber() { return 78; }
    public String getLhs() { return "declare_list"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; any other throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable_declaration";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 78: declare_list ::= variable_declaration ";
    }
}
