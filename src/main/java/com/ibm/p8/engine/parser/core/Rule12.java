/*
 * Describes grammar rule 12, which makes every unticked_statement, such as the braced block of
 * Rule13, usable wherever a statement is expected.
 */
package com.ibm.p8.engine.parser.core;

/**
 * statement as a single unticked_statement.
 */
class Rule12 extends Rule
{
    public int getNumber() { return 12; }
    public String getLhs() { return "statement"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "unticked_statement";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 12: statement ::= unticked_statement ";
    }
}
