/*
 * Production 51 is the non-empty form of is_reference: one T_AMPERSAND. Rule 52 gives the empty
 * form, which makes the marker optional.
 */
package com.ibm.p8.engine.parser.core;

/**
 * is_reference as the single token T_AMPERSAND.
 */
class Rule51 extends Rule
{
    public int getNumber() { return 51; }
    public String getLhs() { return "is_reference"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 returns a symbol.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_AMPERSAND";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 51: is_reference ::= T_AMPERSAND ";
    }
}
