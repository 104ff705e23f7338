/*
 * Production 3 is the base case of top_statement_list_mandatory. Together with rule 4, which
 * appends one top_statement per use, it lets the list grow one statement at a time.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement_list_mandatory as a single top_statement.
 */
class Rule3 extends Rule
{
    public int getNumber() { return 3; }
    public String getLhs() { return "top_statement_list_mandatory"; }
    public int getSize() { return 1; }
    /**
     * Size 1 means index 0 is the only valid argument.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "top_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 3: top_statement_list_mandatory ::= top_statement ";
    }
}
