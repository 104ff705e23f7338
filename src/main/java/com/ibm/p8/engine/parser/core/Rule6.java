/*
 * Production 6 lets a top_statement be a function_declaration_statement, the alternative to rule
 * 5's plain statement.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement as a single function_declaration_statement.
 */
class Rule6 extends Rule
{
    public int getNumber() { return 6; }
    public String getLhs() { return "top_statement"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the only valid argument; any other throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "function_declaration_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 6: top_statement ::= function_declaration_statement ";
    }
}
