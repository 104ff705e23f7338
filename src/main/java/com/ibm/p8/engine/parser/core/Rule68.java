/*
 * Describes grammar rule 68 as constants: foreach_optional_arg is T_DOUBLE_ARROW followed by
 * foreach_variable, and Rule 69 is its empty alternative.
 */
package com.ibm.p8.engine.parser.core;

/**
 * foreach_optional_arg starting with T_DOUBLE_ARROW, 2 symbols.
 */
class Rule68 extends Rule
{
    public int getNumber() { return 68; }
    public String getLhs() { return "foreach_optional_arg"; }
    public int getSize() { return 2; }
    /**
     * Index 0 gives the arrow token and index 1 the variable; anything outside 0..1 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DOUBLE_ARROW";
            case 1: return "foreach_variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 68: foreach_optional_arg ::= T_DOUBLE_ARROW foreach_variable ";
    }
}
