/*
 * Describes grammar rule 11, which lets inner_statement_list match anything top_statement_list
 * matches, including the empty input allowed by Rule1, so a block may contain no statements.
 */
package com.ibm.p8.engine.parser.core;

/**
 * inner_statement_list as a single top_statement_list.
 */
class Rule11 extends Rule
{
    public int getNumber() { return 11; }
    public String getLhs() { return "inner_statement_list"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "top_statement_list";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 11: inner_statement_list ::= top_statement_list ";
    }
}
