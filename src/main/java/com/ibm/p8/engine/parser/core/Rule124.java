/*
 * Describes grammar rule 124, which matches the same shape as Rule123 with one fewer symbol, since
 * T_DOLLAR_OPEN_CURLY_BRACES stands where Rule123 has T_DOLLAR and T_CURLY_OPEN.
 */
package com.ibm.p8.engine.parser.core;

/**
 * global_var starting with T_DOLLAR_OPEN_CURLY_BRACES, 3 symbols.
 */
class Rule124 extends Rule
{
    public int getNumber() { return 124; }
    public String getLhs() { return "global_var"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DOLLAR_OPEN_CURLY_BRACES";
            case 1: return "expr";
            case 2: return "T_CURLY_CLOSE";
            // Valid indexes are 0 to 2, matching getSize of 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 124: global_var ::= T_DOLLAR_OPEN_CURLY_BRACES expr T_CURLY_CLOSE ";
    }
}
