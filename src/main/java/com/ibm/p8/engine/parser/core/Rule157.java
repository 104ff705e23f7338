/*
 * Grammar rule 157 as data: the non-empty form of for_expr, which wraps a non_empty_for_expr.
 */
package com.ibm.p8.engine.parser.core;

/**
 * for_expr as a single non_empty_for_expr.
 */
class Rule157 extends Rule
{
    public int getNumber() { return 157; }
    public String getLhs() { return "for_expr"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "non_empty_for_expr" and any other index throws. Rule 158 is the empty form.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_for_expr";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 157: for_expr ::= non_empty_for_expr ";
    }
}
