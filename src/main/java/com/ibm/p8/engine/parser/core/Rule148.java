/*
 * Grammar rule 148 as data: the recursive step that adds a comma and one more
 * class_variable_declaration_element to the list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive class_variable_declaration: one more class_variable_declaration_element after the ones already read.
 */
class Rule148 extends Rule
{
    public int getNumber() { return 148; }
    public String getLhs() { return "class_variable_declaration"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 give the list, the comma and the element. Two comma-separated elements are
     * one use of rule 149 followed by one use of this rule; index 3 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_variable_declaration";
            case 1: return "T_COMMA";
            case 2: return "class_variable_declaration_element";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 148: class_variable_declaration ::= class_variable_declaration T_COMMA class_variable_declaration_element ";
    }
}
