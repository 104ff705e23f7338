/*
 * Describes grammar rule 127, a static_var with no initializer; Rule128 adds T_EQUAL and a
 * static_scalar.
 */
package com.ibm.p8.engine.parser.core;

/**
 * static_var as the single token T_VARIABLE.
 */
class Rule127 extends Rule
{
    public int getNumber() { return 127; }
    public String getLhs() { return "static_var"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_VARIABLE";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 127: static_var ::= T_VARIABLE ";
    }
}
