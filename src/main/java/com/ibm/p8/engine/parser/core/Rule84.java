/*
 * Describes grammar rule 84 as constants: the colon form of switch_case_list with an extra
 * semicolon after the colon, the counterpart of Rule 82.
 */
package com.ibm.p8.engine.parser.core;

/**
 * switch_case_list starting with T_COLON, 5 symbols.
 */
class Rule84 extends Rule
{
    public int getNumber() { return 84; }
    public String getLhs() { return "switch_case_list"; }
    public int getSize() { return 5; }
    /**
     * T_SEMICOLON appears twice, at index 1 after the colon and at index 4 after T_ENDSWITCH,
     * which gives five symbols in all.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_COLON";
            case 1: return "T_SEMICOLON";
            case 2: return "case_list";
            case 3: return "T_ENDSWITCH";
            case 4: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 84: switch_case_list ::= T_COLON T_SEMICOLON case_list T_ENDSWITCH T_SEMICOLON ";
    }
}
