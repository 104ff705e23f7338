/*
 * Production 48 is use_filename with the T_CONSTANT_ENCAPSED_STRING enclosed in T_LPAR and T_RPAR.
 * It is two symbols longer than rule 47.
 */
package com.ibm.p8.engine.parser.core;

/**
 * use_filename starting with T_LPAR, 3 symbols.
 */
class Rule48 extends Rule
{
    public int getNumber() { return 48; }
    public String getLhs() { return "use_filename"; }
    public int getSize() { return 3; }
    /**
     * The string is at index 1, between the parentheses; indices outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_LPAR";
            case 1: return "T_CONSTANT_ENCAPSED_STRING";
            case 2: return "T_RPAR";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 48: use_filename ::= T_LPAR T_CONSTANT_ENCAPSED_STRING T_RPAR ";
    }
}
