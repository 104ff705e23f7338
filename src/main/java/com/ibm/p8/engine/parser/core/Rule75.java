/*
 * Describes grammar rule 75 as constants: foreach_statement as T_COLON, inner_statement_list,
 * T_ENDFOREACH and T_SEMICOLON, the same shape as Rules 73, 77 and 92, each with its own closing
 * token.
 */
package com.ibm.p8.engine.parser.core;

/**
 * foreach_statement starting with T_COLON, 4 symbols.
 */
class Rule75 extends Rule
{
    public int getNumber() { return 75; }
    public String getLhs() { return "foreach_statement"; }
    public int getSize() { return 4; }
    /**
     * Indexes 0 to 3 follow source order; anything else throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_COLON";
            case 1: return "inner_statement_list";
            case 2: return "T_ENDFOREACH";
            case 3: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 75: foreach_statement ::= T_COLON inner_statement_list T_ENDFOREACH T_SEMICOLON ";
    }
}
