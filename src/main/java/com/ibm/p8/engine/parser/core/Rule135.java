/*
 * Describes grammar rule 135, a method body with the same three symbols as the block of Rule13, so
 * it too accepts an empty statement list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * method_body starting with T_CURLY_OPEN, 3 symbols.
 */
class Rule135 extends Rule
{
    public int getNumber() { return 135; }
    public String getLhs() { return "method_body"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CURLY_OPEN";
            case 1: return "inner_statement_list";
            case 2: return "T_CURLY_CLOSE";
            // Valid indexes are 0 to 2, matching getSize of 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 135: method_body ::= T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE ";
    }
}
