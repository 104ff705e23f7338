/*
 * Describes grammar rule 69 as constants: the empty alternative of foreach_optional_arg, paired
 * with Rule 68.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: foreach_optional_arg matches no input.
 */
class Rule69 extends Rule
{
    public int getNumber() { return 69; }
    public String getLhs() { return "foreach_optional_arg"; }
    public int getSize() { return 0; }
    /**
     * getSize is 0, so no index exists here and every call throws.
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 69: foreach_optional_arg ::= ";
    }
}
