/*
 * Describes the unticked_statement production for T_SWITCH: a parenthesised expr followed by a
 * switch_case_list, five symbols in all.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_SWITCH, 5 symbols.
 */
class Rule19 extends Rule
{
    public int getNumber() { return 19; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 5; }
    /**
     * Index 2 is the switched expr and index 4 the case list; index 5 or above throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_SWITCH";
            case 1: return "T_LPAR";
            case 2: return "expr";
            case 3: return "T_RPAR";
            case 4: return "switch_case_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 19: unticked_statement ::= T_SWITCH T_LPAR expr T_RPAR switch_case_list ";
    }
}
