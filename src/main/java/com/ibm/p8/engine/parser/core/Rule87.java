/*
 * Describes grammar rule 87 as constants: case_block as T_CASE, an expr, a case_separator and an
 * inner_statement_list; case_separator is a colon or a semicolon through Rules 89 and 90.
 */
package com.ibm.p8.engine.parser.core;

/**
 * case_block starting with T_CASE, 4 symbols.
 */
class Rule87 extends Rule
{
    public int getNumber() { return 87; }
    public String getLhs() { return "case_block"; }
    public int getSize() { return 4; }
    /**
     * Indexes 0 to 3 follow source order; any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CASE";
            case 1: return "expr";
            case 2: return "case_separator";
            case 3: return "inner_statement_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 87: case_block ::= T_CASE expr case_separator inner_statement_list ";
    }
}
