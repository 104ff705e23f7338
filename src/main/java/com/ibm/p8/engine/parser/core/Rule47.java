/*
 * Production 47 is the unparenthesized form of use_filename, a single T_CONSTANT_ENCAPSED_STRING.
 * Rule 48 is the parenthesized form.
 */
package com.ibm.p8.engine.parser.core;

/**
 * use_filename as the single token T_CONSTANT_ENCAPSED_STRING.
 */
class Rule47 extends Rule
{
    public int getNumber() { return 47; }
    public String getLhs() { return "use_filename"; }
    public int getSize() { return 1; }
    /**
     * Size 1, so only index 0 returns a symbol.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CONSTANT_ENCAPSED_STRING";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 47: use_filename ::= T_CONSTANT_ENCAPSED_STRING ";
    }
}
