/*
 * Describes grammar rule 132, a class constant declaration followed by T_SEMICOLON, one of the
 * class_statement forms alongside Rule131 and Rule133.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_statement made of class_constant_declaration, T_SEMICOLON.
 */
class Rule132 extends Rule
{
    public int getNumber() { return 132; }
    public String getLhs() { return "class_statement"; }
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_constant_declaration";
            case 1: return "T_SEMICOLON";
            default:
                // Valid indexes are 0 and 1, matching getSize of 2.
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 132: class_statement ::= class_constant_declaration T_SEMICOLON ";
    }
}
