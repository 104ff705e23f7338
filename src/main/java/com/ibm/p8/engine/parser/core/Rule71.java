/*
 * Describes grammar rule 71 as constants: foreach_variable as T_AMPERSAND followed by variable,
 * the two-symbol sibling of Rule 70.
 */
package com.ibm.p8.engine.parser.core;

/**
 * foreach_variable starting with T_AMPERSAND, 2 symbols.
 */
class Rule71 extends Rule
{
    public int getNumber() { return 71; }
    public String getLhs() { return "foreach_variable"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is the ampersand token and index 1 the variable; getSize of 2 bounds the range.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_AMPERSAND";
            case 1: return "variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 71: foreach_variable ::= T_AMPERSAND variable ";
    }
}
