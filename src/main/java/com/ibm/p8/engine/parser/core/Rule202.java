/*
 * Describes production 202, the variable-led counterpart of 201: variable, T_CARET,
 * pw_boolean_bitwise_and_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule202 extends Rule
{
    public int getNumber() { return 202; }
    public String getLhs() { return "pw_boolean_bitwise_xor_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 0 yields variable, 1 the T_CARET token and 2 the right operand, and indices outside 0
     * to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_CARET";
            case 2: return "pw_boolean_bitwise_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 202: pw_boolean_bitwise_xor_oo ::= variable T_CARET pw_boolean_bitwise_and_oo ";
    }
}
