/*
 * Grammar rule 159 as data: the recursive step that appends a comma and another expr to
 * non_empty_for_expr.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive non_empty_for_expr: one more expr after the ones already read.
 */
class Rule159 extends Rule
{
    public int getNumber() { return 159; }
    public String getLhs() { return "non_empty_for_expr"; }
    public int getSize() { return 3; }
    /**
     * With rule 160 as the base, two comma-separated exprs are rule 160 for the first and then
     * this rule once. Index 3 or higher throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_for_expr";
            case 1: return "T_COMMA";
            case 2: return "expr";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 159: non_empty_for_expr ::= non_empty_for_expr T_COMMA expr ";
    }
}
