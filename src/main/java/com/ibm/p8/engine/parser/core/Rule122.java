/*
 * Describes grammar rule 122, a global_var named through T_DOLLAR and a variable, unlike Rule123,
 * which takes an expr in braces.
 */
package com.ibm.p8.engine.parser.core;

/**
 * global_var starting with T_DOLLAR, 2 symbols.
 */
class Rule122 extends Rule
{
    public int getNumber() { return 122; }
    public String getLhs() { return "global_var"; }
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DOLLAR";
            case 1: return "variable";
            // Valid indexes are 0 and 1, matching getSize of 2.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 122: global_var ::= T_DOLLAR variable ";
    }
}
