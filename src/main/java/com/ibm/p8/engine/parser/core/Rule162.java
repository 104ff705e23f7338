/*
 * Grammar rule 162 as data: a unit rule that lets a pw_logical_or_oo be a single pw_logical_xor_oo
 * with no or operator.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_logical_or_oo as a single pw_logical_xor_oo.
 */
class Rule162 extends Rule
{
    public int getNumber() { return 162; }
    public String getLhs() { return "pw_logical_or_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid. Index 1 throws "1 not between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_xor_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 162: pw_logical_or_oo ::= pw_logical_xor_oo ";
    }
}
