/*
 * Describes grammar rule 10 as fixed data: halt_compiler_statement expands to four tokens, which
 * getRhs returns by position 0 to 3 and toString spells out in the same order.
 */
package com.ibm.p8.engine.parser.core;

/**
 * halt_compiler_statement starting with T_HALT_COMPILER, 4 symbols.
 */
class Rule10 extends Rule
{
    public int getNumber() { return 10; }
    public String getLhs() { return "halt_compiler_statement"; }
    public int getSize() { return 4; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_HALT_COMPILER";
            case 1: return "T_LPAR";
            case 2: return "T_RPAR";
            case 3: return "T_SEMICOLON";
            // Indexes outside 0 to 3 throw, which keeps getRhs consistent with getSize of 4.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 10: halt_compiler_statement ::= T_HALT_COMPILER T_LPAR T_RPAR T_SEMICOLON ";
    }
}
