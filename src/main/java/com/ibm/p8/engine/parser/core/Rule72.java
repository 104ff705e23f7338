/*
 * Describes grammar rule 72 as constants: for_statement as one statement, while Rule 73 gives the
 * form that opens with a colon and closes with T_ENDFOR.
 */
package com.ibm.p8.engine.parser.core;

/**
 * for_statement as a single statement.
 */
class Rule72 extends Rule
{
    public int getNumber() { return 72; }
    public String getLhs() { return "for_statement"; }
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
        return "Rule 72: for_statement ::= statement ";
    }
}
