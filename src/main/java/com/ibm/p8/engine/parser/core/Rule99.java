/*
 * Describes grammar rule 99 as constants: new_else_single as T_ELSE, a colon and an
 * inner_statement_list, the colon-style counterpart of Rule 97.
 */
package com.ibm.p8.engine.parser.core;

/**
 * new_else_single starting with T_ELSE, 3 symbols.
 */
class Rule99 extends Rule
{
    public int getNumber() { return 99; }
    public String getLhs() { return "new_else_single"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 follow source order; any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_ELSE";
            case 1: return "T_COLON";
            case 2: return "inner_statement_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 99: new_else_single ::= T_ELSE T_COLON inner_statement_list ";
    }
}
