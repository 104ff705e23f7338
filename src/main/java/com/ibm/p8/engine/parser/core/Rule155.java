/*
 * Grammar rule 155 as data: the recursive step that adds a comma and another expr to an
 * echo_expr_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive echo_expr_list: one more expr after the ones already read.
 */
class Rule155 extends Rule
{
    public int getNumber() { return 155; }
    public String getLhs() { return "echo_expr_list"; }
    public int getSize() { return 3; }
    /**
     * With rule 156 as the base, three comma-separated expressions become rule 156 once and this
     * rule twice. Indexes outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "echo_expr_list";
            case 1: return "T_COMMA";
            case 2: return "expr";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 155: echo_expr_list ::= echo_expr_list T_COMMA expr ";
    }
}
