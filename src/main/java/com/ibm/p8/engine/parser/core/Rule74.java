/*
 * Describes grammar rule 74 as constants: foreach_statement as one statement, while Rule 75 is the
 * alternative closed by T_ENDFOREACH.
 */
package com.ibm.p8.engine.parser.core;

/**
 * foreach_statement as a single statement.
 */
class Rule74 extends Rule
{
    public int getNumber() { return 74; }
    public String getLhs() { return "foreach_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; other indexes throw ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 74: foreach_statement ::= statement ";
    }
}
