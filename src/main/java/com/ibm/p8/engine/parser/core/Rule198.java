/*
 * Describes production 198, a left-recursive rule joining pw_boolean_bitwise_or_oo and
 * pw_boolean_bitwise_xor_oo with T_VERTICAL_LINE, so repeated T_VERTICAL_LINE operators nest from
 * the left.
 */
package com.ibm.p8.engine.parser.core;

class Rule198 extends Rule
{
    public int getNumber() { return 198; }
    public String getLhs() { return "pw_boolean_bitwise_or_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 1 is the operator token between the two operands at 0 and 2.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_bitwise_or_oo";
            case 1: return "T_VERTICAL_LINE";
            case 2: return "pw_boolean_bitwise_xor_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 198: pw_boolean_bitwise_or_oo ::= pw_boolean_bitwise_or_oo T_VERTICAL_LINE pw_boolean_bitwise_xor_oo ";
    }
}
