/*
 * Describes grammar rule 77 as constants: declare_statement as a colon, an inner_statement_list,
 * T_ENDDECLARE and a semicolon, the block-ended alternative to Rule 76.
 */
package com.ibm.p8.engine.parser.core;

/**
 * declare_statement starting with T_COLON, 4 symbols.
 */
class Rule77 extends Rule
{
    public int getNumber() { return 77; }
    public String getLhs() { return "declare_statement"; }
    public int getSize() { return 4; }
    /**
     * The four symbols are returned at indexes 0 to 3 in source order; other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_COLON";
            case 1: return "inner_statement_list";
            case 2: return "T_ENDDECLARE";
            case 3: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 77: declare_statement ::= T_COLON inner_statement_list T_ENDDECLARE T_SEMICOLON ";
    }
}
