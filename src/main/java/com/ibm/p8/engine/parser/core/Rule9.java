/*
 * Describes grammar rule 9 as constants: top_statement made of a single T_DOC_COMMENT token,
 * alongside Rules 7 and 8.
 */
package com.ibm.p8.engine.parser.core;

/**
 * A doc comment standing alone between top statements.
 */
class Rule9 extends Rule
{
    public int getNumber() { return 9; }
    public String getLhs() { return "top_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0, the doc comment token, is valid.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DOC_COMMENT";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 9: top_statement ::= T_DOC_COMMENT ";
    }
}
