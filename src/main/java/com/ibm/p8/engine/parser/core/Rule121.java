/*
 * Describes grammar rule 121, the plain form of global_var; Rules 122 to 124 cover the forms built
 * with T_DOLLAR or T_DOLLAR_OPEN_CURLY_BRACES.
 */
package com.ibm.p8.engine.parser.core;

/**
 * global_var as the single token T_VARIABLE.
 */
class Rule121 extends Rule
{
    public int getNumber() { return 121; }
    public String getLhs() { return "global_var"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_VARIABLE";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 121: global_var ::= T_VARIABLE ";
    }
}
