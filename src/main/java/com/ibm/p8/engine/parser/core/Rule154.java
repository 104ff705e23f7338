/*
 * Grammar rule 154 as data: one class constant element, made of a T_STRING name, an equals sign
 * and a static_scalar value.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_constant_declaration_element starting with T_STRING, 3 symbols.
 */
class Rule154 extends Rule
{
    public int getNumber() { return 154; }
    public String getLhs() { return "class_constant_declaration_element"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 return "T_STRING", "T_EQUAL" and "static_scalar". Index 3 throws "3 not
     * between 0 and 2", matching getSize.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_STRING";
            case 1: return "T_EQUAL";
            case 2: return "static_scalar";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 154: class_constant_declaration_element ::= T_STRING T_EQUAL static_scalar ";
    }
}
