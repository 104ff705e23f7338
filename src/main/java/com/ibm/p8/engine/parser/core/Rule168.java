/*
 * Grammar rule 168 as data: a print form made of T_PRINT followed by one pw_trinary_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * print binds tighter than and/xor/or, so its operand is a pw_trinary_expr_oo.
 */
class Rule168 extends Rule
{
    public int getNumber() { return 168; }
    public String getLhs() { return "pw_print"; }
    public int getSize() { return 2; }
    /**
     * Index 0 returns "T_PRINT" and index 1 returns the operand. Index 2 or above throws, matching
     * getSize of 2.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_PRINT";
            case 1: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 168: pw_print ::= T_PRINT pw_trinary_expr_oo ";
    }
}
