/*
 * Grammar rule 171 as data: a reference assignment made of a variable, an equals sign, an
 * ampersand and then a second variable.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_assignment made of variable, T_EQUAL, T_AMPERSAND, variable.
 */
class Rule171 extends Rule
{
    public int getNumber() { return 171; }
    public String getLhs() { return "pw_assignment"; }
    public int getSize() { return 4; }
    /**
     * Four symbols take indexes 0 to 3. Unlike rule 169, the source at index 3 is a variable, not
     * a pw_trinary_expr_oo, and getRhs(4) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_EQUAL";
            case 2: return "T_AMPERSAND";
            case 3: return "variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 171: pw_assignment ::= variable T_EQUAL T_AMPERSAND variable ";
    }
}
