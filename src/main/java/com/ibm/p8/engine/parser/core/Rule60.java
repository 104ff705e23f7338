/*
 * Production 60 has size 0, so a class declaration needs no T_EXTENDS clause.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: extends_from matches no input.
 */
class Rule60 extends Rule
{
    public int getNumber() { return 60; }
    public String getLhs() { return "extends_from"; }
    public int getSize() { return 0; }
    /**
     * With no cases, every index reaches the default branch and throws.
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 60: extends_from ::= ";
    }
}
