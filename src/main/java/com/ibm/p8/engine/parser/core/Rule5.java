/*
 * Production 5 lets a top_statement be an ordinary statement. Rule 6 gives the
 * function-declaration alternative.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement as a single statement.
 */
class Rule5 extends Rule
{
    public int getNumber() { return 5; }
    public String getLhs() { return "top_statement"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the only valid argument.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 5: top_statement ::= statement ";
    }
}
