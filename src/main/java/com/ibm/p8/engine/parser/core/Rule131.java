/*
 * Describes grammar rule 131, a class member variable declaration preceded by variable_modifiers
 * and ended by T_SEMICOLON; getSize counts each of the three symbols, nonterminals included.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_statement made of variable_modifiers, class_variable_declaration, T_SEMICOLON.
 */
class Rule131 extends Rule
{
    public int getNumber() { return 131; }
    public String getLhs() { return "class_statement"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable_modifiers";
            case 1: return "class_variable_declaration";
            case 2: return "T_SEMICOLON";
            // Valid indexes are 0 to 2, and index 2 is the closing T_SEMICOLON.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 131: class_statement ::= variable_modifiers class_variable_declaration T_SEMICOLON ";
    }
}
