/*
 * Grammar rule 165 as data: the left-recursive xor step, joining a pw_logical_xor_oo and a
 * pw_logical_and_oo with T_LOGICAL_XOR.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_logical_xor_oo: one more pw_logical_and_oo after the ones already read.
 */
class Rule165 extends Rule
{
    public int getNumber() { return 165; }
    public String getLhs() { return "pw_logical_xor_oo"; }
    public int getSize() { return 3; }
    /**
     * The operands at indexes 0 and 2 sit one level apart. Xor therefore groups to the left and
     * takes an and-level term on its right, so and binds tighter than xor.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_xor_oo";
            case 1: return "T_LOGICAL_XOR";
            case 2: return "pw_logical_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 165: pw_logical_xor_oo ::= pw_logical_xor_oo T_LOGICAL_XOR pw_logical_and_oo ";
    }
}
