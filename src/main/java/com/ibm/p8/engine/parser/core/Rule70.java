/*
 * Describes grammar rule 70 as constants: foreach_variable is a plain variable, and Rule 71 is the
 * alternative with a leading T_AMPERSAND.
 */
package com.ibm.p8.engine.parser.core;

/**
 * foreach_variable as a single variable.
 */
class Rule70 extends Rule
{
    public int getNumber() { return 70; }
    public String getLhs() { return "foreach_variable"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the only valid index; any other throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 70: foreach_variable ::= variable ";
    }
}
