/*
 * Describes grammar rule 128, a static_var whose initial value is a static_scalar after T_EQUAL,
 * the same default form that Rule107 and Rule108 use for parameters.
 */
package com.ibm.p8.engine.parser.core;

/**
 * static_var starting with T_VARIABLE, 3 symbols.
 */
class Rule128 extends Rule
{
    public int getNumber() { return 128; }
    public String getLhs() { return "static_var"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_VARIABLE";
            case 1: return "T_EQUAL";
            case 2: return "static_scalar";
            // Valid indexes are 0 to 2.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 128: static_var ::= T_VARIABLE T_EQUAL static_scalar ";
    }
}
