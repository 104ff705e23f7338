/*
 * Describes grammar rule 100, an empty expansion of new_else_single, so getSize is 0 and getRhs
 * accepts no index.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: new_else_single matches no input.
 */
class Rule100 extends Rule
{
    public int getNumber() { return 100; }
    public String getLhs() { return "new_else_single"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // Any index throws, since the valid range 0 to getSize()-1 is empty.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 100: new_else_single ::= ";
    }
}
