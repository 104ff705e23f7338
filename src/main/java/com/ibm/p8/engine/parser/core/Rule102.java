/*
 * Describes grammar rule 102, the empty parameter_list alternative that pairs with Rule101, so a
 * declaration with no parameters still yields a parameter_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: parameter_list matches no input.
 */
class Rule102 extends Rule
{
    public int getNumber() { return 102; }
    public String getLhs() { return "parameter_list"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // No index is valid; the bound reads -1 because getSize is 0.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 102: parameter_list ::= ";
    }
}
