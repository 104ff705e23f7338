/*
 * Describes production 201, a left-recursive rule joining pw_boolean_bitwise_xor_oo and
 * pw_boolean_bitwise_and_oo with T_CARET, so repeated T_CARET operators nest from the left.
 */
package com.ibm.p8.engine.parser.core;

class Rule201 extends Rule
{
    public int getNumber() { return 201; }
    public String getLhs() { return "pw_boolean_bitwise_xor_oo"; }
    public int getSize() { return 3; }
    /**
     * Indices 0 to 2 follow left-to-right order, and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_xor_oo";
            case 1: return "T_CARET";
            case 2: return "pw_boolean_bitwise_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 201: pw_boolean_bitwise_xor_oo ::= pw_boolean_bitwise_xor_oo T_CARET pw_boolean_bitwise_and_oo ";
    }
}
