/*
 * Describes grammar rule 79 as constants: a comma and one more variable_declaration appended to a
 * declare_list that has already been built.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive declare_list: one more variable_declaration after the ones already read.
 */
class Rule79 extends Rule
{
    public int getNumber() { return 79; }
    public String getLhs() { return "declare_list"; }
    /**
     * For input "a = 1, b = 2", the first declaration reduces by Rule 78 and the second by this
     * rule; the size of 3 is the list, the comma and the declaration.
     */
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "declare_list";
            case 1: return "T_COMMA";
            case 2: return "variable_declaration";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 79: declare_list ::= declare_list T_COMMA variable_declaration ";
    }
}
