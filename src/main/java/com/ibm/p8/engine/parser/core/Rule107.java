/*
 * Describes grammar rule 107, the longest parameter_declaration form: an ampersand parameter with
 * a static_scalar default after T_EQUAL. Even with no type written, getSize still counts five
 * symbols, because the empty optional_class_type is one symbol.
 */
package com.ibm.p8.engine.parser.core;

/**
 * parameter_declaration made of optional_class_type, T_AMPERSAND, T_VARIABLE, T_EQUAL, static_scalar.
 */
class Rule107 extends Rule
{
    public int getNumber() { return 107; }
    public String getLhs() { return "parameter_declaration"; }
    public int getSize() { return 5; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "optional_class_type";
            case 1: return "T_AMPERSAND";
            case 2: return "T_VARIABLE";
            case 3: return "T_EQUAL";
            case 4: return "static_scalar";
            // Valid indexes are 0 to 4.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 107: parameter_declaration ::= optional_class_type T_AMPERSAND T_VARIABLE T_EQUAL static_scalar ";
    }
}
