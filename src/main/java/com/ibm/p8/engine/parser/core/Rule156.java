/*
 * Grammar rule 156 as data: the base case that starts an echo_expr_list from a single expr.
 */
package com.ibm.p8.engine.parser.core;

/**
 * echo_expr_list as a single expr.
 */
class Rule156 extends Rule
{
    public int getNumber() { return 156; }
    public String getLhs() { return "echo_expr_list"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid and returns "expr". Other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "expr";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 156: echo_expr_list ::= expr ";
    }
}
