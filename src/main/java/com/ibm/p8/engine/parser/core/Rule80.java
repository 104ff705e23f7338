/*
 * Describes grammar rule 80 as constants: variable_declaration as a T_STRING name, T_EQUAL and a
 * static_scalar, the item that Rules 78 and 79 collect into declare_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * variable_declaration starting with T_STRING, 3 symbols.
 */
class Rule80 extends Rule
{
    public int getNumber() { return 80; }
    public String getLhs() { return "variable_declaration"; }
    public int getSize() { return 3; }
    /**
     * For input such as "name = 1", index 0 is the name token, 1 the equals sign and 2 the scalar;
     * other indexes throw.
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
        return "Rule 80: variable_declaration ::= T_STRING T_EQUAL static_scalar ";
    }
}
