/*
 * Describes grammar rule 98 as constants: the empty alternative of else_single, paired with Rule
 * 97.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: else_single matches no input.
 */
class Rule98 extends Rule
{
    public int getNumber() { return 98; }
    public String getLhs() { return "else_single"; }
    /**
     * Size zero means no index is valid, and every call to getRhs throws.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 98: else_single ::= ";
    }
}
