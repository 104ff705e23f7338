/*
 * Grammar rule 152 as data: the recursive step that appends a comma and another
 * class_constant_declaration_element.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive class_constant_declaration: one more class_constant_declaration_element after the ones already read.
 */
class Rule152 extends Rule
{
    public int getNumber() { return 152; }
    public String getLhs() { return "class_constant_declaration"; }
    public int getSize() { return 3; }
    /**
     * Rule 153 supplies the start with T_CONST, so a declaration of three elements is rule 153
     * once and then this rule twice. Indexes above 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_constant_declaration";
            case 1: return "T_COMMA";
            case 2: return "class_constant_declaration_element";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 152: class_constant_declaration ::= class_constant_declaration T_COMMA class_constant_declaration_element ";
    }
}
