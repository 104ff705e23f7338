/*
 * Production 4 extends top_statement_list_mandatory on the left. Three top-level statements are
 * read as rule 3 once and then rule 4 twice, each use adding one top_statement at index 1.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive top_statement_list_mandatory: one more top_statement after the ones already read.
 */
class Rule4 extends Rule
{
    public int getNumber() { return 4; }
    public String getLhs() { return "top_statement_list_mandatory"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is the list built so far and index 1 is the newly added top_statement; other indices
     * throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "top_statement_list_mandatory";
            case 1: return "top_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 4: top_statement_list_mandatory ::= top_statement_list_mandatory top_statement ";
    }
}
