/*
 * Describes grammar rule 93 as constants: one elseif clause, made of a keyword, a parenthesised
 * expr and a statement, appended to elseif_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive elseif_list: one more statement after the ones already read.
 */
class Rule93 extends Rule
{
    public int getNumber() { return 93; }
    public String getLhs() { return "elseif_list"; }
    /**
     * The six symbols are the list so far plus five for one clause; with two elseif clauses the
     * parser reduces Rule 94's empty list first, then applies this rule twice.
     */
    public int getSize() { return 6; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "elseif_list";
            case 1: return "T_ELSEIF";
            case 2: return "T_LPAR";
            case 3: return "expr";
            case 4: return "T_RPAR";
            case 5: return "statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 5");
        }
    }
    public String toString() {
        return "Rule 93: elseif_list ::= elseif_list T_ELSEIF T_LPAR expr T_RPAR statement ";
    }
}
