/*
 * Describes grammar rule 67 as constants: a comma and one more name appended to an interface_list
 * that has already been built.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive interface_list: one more fully_qualified_class_name after the ones already read.
 */
class Rule67 extends Rule
{
    public int getNumber() { return 67; }
    public String getLhs() { return "interface_list"; }
    /**
     * For input "A, B, C", A reduces by Rule 66, and Rule 67 then applies twice, once for B and
     * once for C; the size of 3 counts the list, the comma and the name.
     */
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "interface_list";
            case 1: return "T_COMMA";
            case 2: return "fully_qualified_class_name";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 67: interface_list ::= interface_list T_COMMA fully_qualified_class_name ";
    }
}
