/*
 * Encodes the T_AMPERSAND production whose first symbol is variable, giving
 * pw_boolean_bitwise_and_oo as its result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_AMPERSAND whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule205 extends Rule
{
    public int getNumber() { return 205; }
    public String getLhs() { return "pw_boolean_bitwise_and_oo"; }
    public int getSize() { return 3; }
    /**
     * A variable can only begin the chain. Longer chains such as $a & b & c continue through rule
     * 204, whose first symbol is this rule's result.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_AMPERSAND";
            case 2: return "pw_equal_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 205: pw_boolean_bitwise_and_oo ::= variable T_AMPERSAND pw_equal_expr_oo ";
    }
}
