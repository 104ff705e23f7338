/*
 * Encodes the left-recursive T_AMPERSAND production, in which the left operand is an earlier match
 * of pw_boolean_bitwise_and_oo itself.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_boolean_bitwise_and_oo: one more pw_equal_expr_oo after the ones already read.
 */
class Rule204 extends Rule
{
    public int getNumber() { return 204; }
    public String getLhs() { return "pw_boolean_bitwise_and_oo"; }
    public int getSize() { return 3; }
    /**
     * Because index 0 names the result symbol, a & b & c groups as (a & b) & c, with each further
     * operand arriving at index 2; indexes outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_and_oo";
            case 1: return "T_AMPERSAND";
            case 2: return "pw_equal_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 204: pw_boolean_bitwise_and_oo ::= pw_boolean_bitwise_and_oo T_AMPERSAND pw_equal_expr_oo ";
    }
}
