/*
 * Production 49 maps function_declaration_statement one-to-one onto
 * unticked_function_declaration_statement, which rule 53 expands into the full function syntax.
 */
package com.ibm.p8.engine.parser.core;

/**
 * function_declaration_statement as a single unticked_function_declaration_statement.
 */
class Rule49 extends Rule
{
    public int getNumber() { return 49; }
    public String getLhs() { return "function_declaration_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; the message for any other index ends "between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "unticked_function_declaration_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 49: function_declaration_statement ::= unticked_function_declaration_statement ";
    }
}
