/*
 * Describes production 191, a left-recursive rule joining pw_boolean_or_oo and pw_boolean_and_oo
 * with T_BOOLEAN_OR, so repeated T_BOOLEAN_OR operators nest from the left.
 */
package com.ibm.p8.engine.parser.core;

class Rule191 extends Rule
{
    public int getNumber() { return 191; }
    public String getLhs() { return "pw_boolean_or_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 1 is the operator token, and 0 and 2 are its operands.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_or_oo";
            case 1: return "T_BOOLEAN_OR";
            case 2: return "pw_boolean_and_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 191: pw_boolean_or_oo ::= pw_boolean_or_oo T_BOOLEAN_OR pw_boolean_and_oo ";
    }
}
