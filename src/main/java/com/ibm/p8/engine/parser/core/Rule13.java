/*
 * Describes grammar rule 13, a braced block of statements; because inner_statement_list can be
 * empty through Rule11 and Rule1, the two-token input T_CURLY_OPEN T_CURLY_CLOSE also matches.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_CURLY_OPEN, 3 symbols.
 */
class Rule13 extends Rule
{
    public int getNumber() { return 13; }
    public String getLhs() { return "unticked_statement"; }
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
        return "Rule 13: unticked_statement ::= T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE ";
    }
}
