/*
 * Production 28 reduces T_ECHO, an echo_expr_list and a closing T_SEMICOLON to unticked_statement.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_ECHO, 3 symbols.
 */
class Rule28 extends Rule
{
    public int getNumber() { return 28; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * Indices 0 to 2 map to the three symbols in order; every other index falls through to the
     * default branch and throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_ECHO";
            case 1: return "echo_expr_list";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 28: unticked_statement ::= T_ECHO echo_expr_list T_SEMICOLON ";
    }
}
