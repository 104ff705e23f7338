/*
 * Grammar rule 160 as data: the base case that starts a non_empty_for_expr from one expr.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_for_expr as a single expr.
 */
class Rule160 extends Rule
{
    public int getNumber() { return 160; }
    public String getLhs() { return "non_empty_for_expr"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "expr" and other indexes throw. Rule 159 extends the list with commas.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "expr";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 160: non_empty_for_expr ::= expr ";
    }
}
