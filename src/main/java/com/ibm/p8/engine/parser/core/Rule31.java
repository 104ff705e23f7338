/*
 * Production 31 reduces T_USE, a use_filename and T_SEMICOLON to unticked_statement. Rules 47 and
 * 48 give use_filename as a bare or a parenthesized T_CONSTANT_ENCAPSED_STRING.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_USE, 3 symbols.
 */
class Rule31 extends Rule
{
    public int getNumber() { return 31; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * The switch covers exactly indices 0 to 2, matching getSize.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_USE";
            case 1: return "use_filename";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 31: unticked_statement ::= T_USE use_filename T_SEMICOLON ";
    }
}
