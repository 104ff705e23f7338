/*
 * Describes production 192, which matches 191 except that its left operand is variable instead of
 * a recursive pw_boolean_or_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule192 extends Rule
{
    public int getNumber() { return 192; }
    public String getLhs() { return "pw_boolean_or_oo"; }
    public int getSize() { return 3; }
    /**
     * There are three symbols, indexed 0 to 2 as getSize reports, and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_BOOLEAN_OR";
            case 2: return "pw_boolean_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 192: pw_boolean_or_oo ::= variable T_BOOLEAN_OR pw_boolean_and_oo ";
    }
}
