/*
 * Describes grammar rule 88 as constants: the default block of a case_list, which has no
 * expression and so one symbol fewer than Rule 87.
 */
package com.ibm.p8.engine.parser.core;

/**
 * case_block starting with T_DEFAULT, 3 symbols.
 */
class Rule88 extends Rule
{
    public int getNumber() { return 88; }
    public String getLhs() { return "case_block"; }
    public int getSize() { return 3; }
    /**
     * Index 0 is T_DEFAULT, 1 the separator and 2 the statement list; other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DEFAULT";
            case 1: return "case_separator";
            case 2: return "inner_statement_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 88: case_block ::= T_DEFAULT case_separator inner_statement_list ";
    }
}
