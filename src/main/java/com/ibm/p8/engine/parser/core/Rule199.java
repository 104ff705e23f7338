/*
 * Describes production 199, which matches 198 except that variable replaces the recursive left
 * operand.
 */
package com.ibm.p8.engine.parser.core;

class Rule199 extends Rule
{
    public int getNumber() { return 199; }
    public String getLhs() { return "pw_boolean_bitwise_or_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 0 yields variable, 1 T_VERTICAL_LINE and 2 pw_boolean_bitwise_xor_oo, and indices
     * outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_VERTICAL_LINE";
            case 2: return "pw_boolean_bitwise_xor_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 199: pw_boolean_bitwise_or_oo ::= variable T_VERTICAL_LINE pw_boolean_bitwise_xor_oo ";
    }
}
