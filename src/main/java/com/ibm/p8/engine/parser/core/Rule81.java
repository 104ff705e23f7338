/*
 * Describes grammar rule 81 as constants: switch_case_list as a case_list in curly braces, while
 * Rule 82 is the same with a semicolon just after the opening brace.
 */
package com.ibm.p8.engine.parser.core;

/**
 * switch_case_list starting with T_CURLY_OPEN, 3 symbols.
 */
class Rule81 extends Rule
{
    public int getNumber() { return 81; }
    public String getLhs() { return "switch_case_list"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 give the opening brace, the case list and the closing brace; any other index
     * throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CURLY_OPEN";
            case 1: return "case_list";
            case 2: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 81: switch_case_list ::= T_CURLY_OPEN case_list T_CURLY_CLOSE ";
    }
}
