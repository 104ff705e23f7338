/*
 * Describes grammar rule 91 as constants: while_statement as one statement, while Rule 92 is the
 * alternative closed by T_ENDWHILE.
 */
package com.ibm.p8.engine.parser.core;

/**
 * while_statement as a single statement.
 */
class Rule91 extends Rule
{
    public int getNumber() { return 91; }
    public String getLhs() { return "while_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 91: while_statement ::= statement ";
    }
}
