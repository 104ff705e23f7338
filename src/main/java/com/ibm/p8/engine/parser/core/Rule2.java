/*
 * Gives a unit production that lets top_statement_list consist of exactly one
 * top_statement_list_mandatory.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement_list as a single top_statement_list_mandatory.
 */
class Rule2 extends Rule
{
    public int getNumber() { return 2; }
    public String getLhs() { return "top_statement_list"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid because getSize returns 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "top_statement_list_mandatory";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 2: top_statement_list ::= top_statement_list_mandatory ";
    }
}
