/*
 * Describes grammar rule 134, a method_body that is only T_SEMICOLON, the alternative to the
 * braced body of Rule135.
 */
package com.ibm.p8.engine.parser.core;

/**
 * method_body as the single token T_SEMICOLON.
 */
class Rule134 extends Rule
{
    public int getNumber() { return 134; }
    public String getLhs() { return "method_body"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_SEMICOLON";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 134: method_body ::= T_SEMICOLON ";
    }
}
