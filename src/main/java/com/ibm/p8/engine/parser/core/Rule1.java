/*
 * Describes grammar rule 1, whose right side is empty: getSize returns 0 and getRhs has no valid
 * index.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: top_statement_list matches no input.
 */
class Rule1 extends Rule
{
    public int getNumber() { return 1; }
    public String getLhs() { return "top_statement_list"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // Every index is out of range here, and the message bound of -1 is getSize() minus
            // one.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 1: top_statement_list ::= ";
    }
}
