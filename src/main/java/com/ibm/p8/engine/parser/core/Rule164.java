/*
 * Grammar rule 164 as data: a unit rule that lets a pw_logical_xor_oo be a single
 * pw_logical_and_oo with no xor operator.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_logical_xor_oo as a single pw_logical_and_oo.
 */
class Rule164 extends Rule
{
    public int getNumber() { return 164; }
    public String getLhs() { return "pw_logical_xor_oo"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "pw_logical_and_oo" and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 164: pw_logical_xor_oo ::= pw_logical_and_oo ";
    }
}
