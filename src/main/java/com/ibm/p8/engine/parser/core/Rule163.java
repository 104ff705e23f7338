/*
 * Grammar rule 163 as data: the left-recursive or step, joining a pw_logical_or_oo and a
 * pw_logical_xor_oo with T_LOGICAL_OR.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_logical_or_oo: one more pw_logical_xor_oo after the ones already read.
 */
class Rule163 extends Rule
{
    public int getNumber() { return 163; }
    public String getLhs() { return "pw_logical_or_oo"; }
    public int getSize() { return 3; }
    /**
     * Left recursion makes or group left to right, so "a or b or c" reduces "a or b" first and
     * then adds c. Index 3 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_or_oo";
            case 1: return "T_LOGICAL_OR";
            case 2: return "pw_logical_xor_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 163: pw_logical_or_oo ::= pw_logical_or_oo T_LOGICAL_OR pw_logical_xor_oo ";
    }
}
