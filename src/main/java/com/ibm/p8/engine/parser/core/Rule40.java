/*
 * Production 40 has size 0, so additional_catches can reduce without consuming any tokens.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: additional_catches matches no input.
 */
class Rule40 extends Rule
{
    public int getNumber() { return 40; }
    public String getLhs() { return "additional_catches"; }
    public int getSize() { return 0; }
    /**
     * The switch has no cases, so every index throws, with a message ending "not between 0 and
     * -1".
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 40: additional_catches ::= ";
    }
}
