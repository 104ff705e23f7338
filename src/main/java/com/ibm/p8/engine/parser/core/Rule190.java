/*
 * Describes production 190, a one-symbol chain rule by which pw_boolean_or_oo derives
 * pw_boolean_and_oo without any operator token.
 */
package com.ibm.p8.engine.parser.core;

class Rule190 extends Rule
{
    public int getNumber() { return 190; }
    public String getLhs() { return "pw_boolean_or_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 exists, and other indices throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 190: pw_boolean_or_oo ::= pw_boolean_and_oo ";
    }
}
