/*
 * Grammar rule 153 as data: the start of a class_constant_declaration, which is T_CONST followed
 * by its first element.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_constant_declaration starting with T_CONST, 2 symbols.
 */
class Rule153 extends Rule
{
    public int getNumber() { return 153; }
    public String getLhs() { return "class_constant_declaration"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is "T_CONST" and index 1 is the first element. Further elements are added by rule
     * 152, and index 2 or beyond throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CONST";
            case 1: return "class_constant_declaration_element";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 153: class_constant_declaration ::= T_CONST class_constant_declaration_element ";
    }
}
