/*
 * Production 26 reduces T_GLOBAL, a global_var_list and a closing T_SEMICOLON to
 * unticked_statement. The list nonterminal sits at index 1.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_GLOBAL, 3 symbols.
 */
class Rule26 extends Rule
{
    public int getNumber() { return 26; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * getSize returns 3, so callers may ask only for indices 0 to 2; getRhs(-1) or getRhs(3)
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_GLOBAL";
            case 1: return "global_var_list";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 26: unticked_statement ::= T_GLOBAL global_var_list T_SEMICOLON ";
    }
}
