/*
 * Production 52 has size 0, so is_reference can reduce with no input.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: is_reference matches no input.
 */
class Rule52 extends Rule
{
    public int getNumber() { return 52; }
    public String getLhs() { return "is_reference"; }
    public int getSize() { return 0; }
    /**
     * The switch has no cases, so every index throws "not between 0 and -1".
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 52: is_reference ::= ";
    }
}
