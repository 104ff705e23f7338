/*
 * Describes grammar rule 76 as constants: declare_statement as one statement, while Rule 77 is the
 * alternative closed by T_ENDDECLARE.
 */
package com.ibm.p8.engine.parser.core;

/**
 * declare_statement as a single statement.
 */
class Rule76 extends Rule
{
    public int getNumber() { return 76; }
    public String getLhs() { return "declare_statement"; }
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
        return "Rule 76: declare_statement ::= statement ";
    }
}
