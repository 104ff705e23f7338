/*
 * Describes grammar rule 83 as constants: switch_case_list opened by a colon and closed by
 * T_ENDSWITCH and a semicolon, the colon counterpart of Rule 81.
 */
package com.ibm.p8.engine.parser.core;

/**
 * switch_case_list starting with T_COLON, 4 symbols.
 */
class Rule83 extends Rule
{
    public int getNumber() { return 83; }
    public String getLhs() { return "switch_case_list"; }
    public int getSize() { return 4; }
    /**
     * Indexes 0 to 3 follow source order; any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_COLON";
            case 1: return "case_list";
            case 2: return "T_ENDSWITCH";
            case 3: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 83: switch_case_list ::= T_COLON case_list T_ENDSWITCH T_SEMICOLON ";
    }
}
