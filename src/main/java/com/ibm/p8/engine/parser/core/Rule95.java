/*
 * Describes grammar rule 95 as constants: one colon-style elseif clause appended to
 * new_elseif_list, growing from Rule 96's empty list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive new_elseif_list: one more inner_statement_list after the ones already read.
 */
class Rule95 extends Rule
{
    public int getNumber() { return 95; }
    public String getLhs() { return "new_elseif_list"; }
    /**
     * Seven symbols: the list, T_ELSEIF, the parenthesised expr (three symbols), T_COLON and
     * inner_statement_list, which is one more than Rule 93 because of the colon; with two clauses,
     * Rule 96 reduces first and this rule then applies twice.
     */
    public int getSize() { return 7; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "new_elseif_list";
            case 1: return "T_ELSEIF";
            case 2: return "T_LPAR";
            case 3: return "expr";
            case 4: return "T_RPAR";
            case 5: return "T_COLON";
            case 6: return "inner_statement_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 6");
        }
    }
    public String toString() {
        return "Rule 95: new_elseif_list ::= new_elseif_list T_ELSEIF T_LPAR expr T_RPAR T_COLON inner_statement_list ";
    }
}
