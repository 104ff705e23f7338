/*
 * Production 33 is a foreach whose iterated operand, at index 2, is the nonterminal variable. Rule
 * 34 has the same eight symbols except for expr in that slot. foreach_variable,
 * foreach_optional_arg and foreach_statement fill indices 4, 5 and 7.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_FOREACH, 8 symbols.
 */
class Rule33 extends Rule
{
    public int getNumber() { return 33; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 8; }
    /**
     * Indices run from 0 to 7; for example, getRhs(3) returns T_AS and getRhs(8) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_FOREACH";
            case 1: return "T_LPAR";
            case 2: return "variable";
            case 3: return "T_AS";
            case 4: return "foreach_variable";
            case 5: return "foreach_optional_arg";
            case 6: return "T_RPAR";
            case 7: return "foreach_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 7");
        }
    }
    public String toString() {
        return "Rule 33: unticked_statement ::= T_FOREACH T_LPAR variable T_AS foreach_variable foreach_optional_arg T_RPAR foreach_statement ";
    }
}
