/*
 * Production 35 reduces T_DECLARE, a parenthesized declare_list and a trailing declare_statement
 * to unticked_statement. No T_SEMICOLON closes it; the rule ends with declare_statement.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_DECLARE, 5 symbols.
 */
class Rule35 extends Rule
{
    public int getNumber() { return 35; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 5; }
    /**
     * declare_list is at index 2 and declare_statement at index 4; indices outside 0 to 4 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DECLARE";
            case 1: return "T_LPAR";
            case 2: return "declare_list";
            case 3: return "T_RPAR";
            case 4: return "declare_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 35: unticked_statement ::= T_DECLARE T_LPAR declare_list T_RPAR declare_statement ";
    }
}
