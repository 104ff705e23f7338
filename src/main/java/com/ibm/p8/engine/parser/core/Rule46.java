/*
 * Production 46 lets unset_variable be any single variable.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unset_variable as a single variable.
 */
class Rule46 extends Rule
{
    public int getNumber() { return 46; }
    public String getLhs() { return "unset_variable"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the only valid argument; anything else throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 46: unset_variable ::= variable ";
    }
}
