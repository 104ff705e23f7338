/*
 * Production 32 wraps unset_variables in T_LPAR and T_RPAR after T_UNSET and ends with
 * T_SEMICOLON. Rules 44 and 45 build unset_variables as a comma-separated list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_UNSET, 5 symbols.
 */
class Rule32 extends Rule
{
    public int getNumber() { return 32; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 5; }
    /**
     * Five symbols mean indices 0 to 4; unset_variables is at index 2, and getRhs(5) throws "5 not
     * between 0 and 4".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_UNSET";
            case 1: return "T_LPAR";
            case 2: return "unset_variables";
            case 3: return "T_RPAR";
            case 4: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 32: unticked_statement ::= T_UNSET T_LPAR unset_variables T_RPAR T_SEMICOLON ";
    }
}
