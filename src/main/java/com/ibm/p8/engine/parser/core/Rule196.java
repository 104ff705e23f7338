/*
 * Describes production 196, a one-symbol chain rule by which pw_boolean_bitwise_expr_oo derives
 * pw_boolean_bitwise_or_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule196 extends Rule
{
    public int getNumber() { return 196; }
    public String getLhs() { return "pw_boolean_bitwise_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is defined, matching a getSize of 1, and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_or_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 196: pw_boolean_bitwise_expr_oo ::= pw_boolean_bitwise_or_oo ";
    }
}
