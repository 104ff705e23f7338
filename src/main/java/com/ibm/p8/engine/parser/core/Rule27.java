/*
 * Production 27 reduces T_STATIC, a static_var_list and T_SEMICOLON to unticked_statement. It has
 * the same shape as rule 26, with a different keyword and list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_STATIC, 3 symbols.
 */
class Rule27 extends Rule
{
    public int getNumber() { return 27; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * Index 1 is the only nonterminal; indices 0 and 2 are terminals, and any index beyond 2
     * throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_STATIC";
            case 1: return "static_var_list";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 27: unticked_statement ::= T_STATIC static_var_list T_SEMICOLON ";
    }
}
