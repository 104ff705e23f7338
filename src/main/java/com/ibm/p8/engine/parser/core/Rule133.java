/*
 * Describes grammar rule 133, a method declaration with eight symbols; parameter_list may be empty
 * through Rule102 and method_body may be a single T_SEMICOLON through Rule134, so even the
 * shortest form fills all eight positions.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_statement made of method_modifiers, T_FUNCTION, is_reference, T_STRING, T_LPAR, parameter_list, T_RPAR, method_body.
 */
class Rule133 extends Rule
{
    public int getNumber() { return 133; }
    public String getLhs() { return "class_statement"; }
    public int getSize() { return 8; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "method_modifiers";
            case 1: return "T_FUNCTION";
            case 2: return "is_reference";
            case 3: return "T_STRING";
            case 4: return "T_LPAR";
            case 5: return "parameter_list";
            case 6: return "T_RPAR";
            // The last symbol is at index 7, so getSize returns 8.
            case 7: return "method_body";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 7");
        }
    }
    public String toString() {
        return "Rule 133: class_statement ::= method_modifiers T_FUNCTION is_reference T_STRING T_LPAR parameter_list T_RPAR method_body ";
    }
}
