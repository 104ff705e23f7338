/*
 * Grammar rule 167 as data: the left-recursive and step, joining a pw_logical_and_oo and a
 * pw_trinary_expr_oo with T_LOGICAL_AND.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_logical_and_oo: one more pw_trinary_expr_oo after the ones already read.
 */
class Rule167 extends Rule
{
    public int getNumber() { return 167; }
    public String getLhs() { return "pw_logical_and_oo"; }
    public int getSize() { return 3; }
    /**
     * Because index 0 recurses and index 2 is a pw_trinary_expr_oo, "a and b and c" groups as (a
     * and b) and c. Index 3 throws "3 not between 0 and 2".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_and_oo";
            case 1: return "T_LOGICAL_AND";
            case 2: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 167: pw_logical_and_oo ::= pw_logical_and_oo T_LOGICAL_AND pw_trinary_expr_oo ";
    }
}
