/*
 * Describes production 203, a one-symbol chain rule by which pw_boolean_bitwise_and_oo derives
 * pw_equal_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule203 extends Rule
{
    public int getNumber() { return 203; }
    public String getLhs() { return "pw_boolean_bitwise_and_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid, as getSize returns 1, and others throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_equal_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 203: pw_boolean_bitwise_and_oo ::= pw_equal_expr_oo ";
    }
}
