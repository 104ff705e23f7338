/*
 * Describes production 200, a one-symbol chain rule by which pw_boolean_bitwise_xor_oo derives
 * pw_boolean_bitwise_and_oo without a T_CARET token.
 */
package com.ibm.p8.engine.parser.core;

class Rule200 extends Rule
{
    public int getNumber() { return 200; }
    public String getLhs() { return "pw_boolean_bitwise_xor_oo"; }
    public int getSize() { return 1; }
    /**
     * The method getSize returns 1, so only index 0 is answered.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 200: pw_boolean_bitwise_xor_oo ::= pw_boolean_bitwise_and_oo ";
    }
}
