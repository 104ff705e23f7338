/*
 * Describes production 197, a one-symbol chain rule by which pw_boolean_bitwise_or_oo derives
 * pw_boolean_bitwise_xor_oo, with no T_VERTICAL_LINE token.
 */
package com.ibm.p8.engine.parser.core;

class Rule197 extends Rule
{
    public int getNumber() { return 197; }
    public String getLhs() { return "pw_boolean_bitwise_or_oo"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the sole valid argument, and others throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_xor_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 197: pw_boolean_bitwise_or_oo ::= pw_boolean_bitwise_xor_oo ";
    }
}
