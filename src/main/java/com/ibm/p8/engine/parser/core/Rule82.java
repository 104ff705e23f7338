/*
 * Describes grammar rule 82 as constants: the braced switch_case_list with an extra T_SEMICOLON
 * between the opening brace and case_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * switch_case_list starting with T_CURLY_OPEN, 4 symbols.
 */
class Rule82 extends Rule
{
    public int getNumber() { return 82; }
    public String getLhs() { return "switch_case_list"; }
    public int getSize() { return 4; }
    /**
     * The semicolon at index 1 shifts case_list to index 2 and the closing brace to index 3, so
     * the size is 4 rather than Rule 81's 3.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CURLY_OPEN";
            case 1: return "T_SEMICOLON";
            case 2: return "case_list";
            case 3: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 82: switch_case_list ::= T_CURLY_OPEN T_SEMICOLON case_list T_CURLY_CLOSE ";
    }
}
