/*
 * Grammar rule 172 as data: a reference assignment of a new object, made of a variable, an equals
 * sign, an ampersand, T_NEW, a class name reference and constructor arguments.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_assignment made of variable, T_EQUAL, T_AMPERSAND, T_NEW, class_name_reference, ctor_arguments.
 */
class Rule172 extends Rule
{
    public int getNumber() { return 172; }
    public String getLhs() { return "pw_assignment"; }
    public int getSize() { return 6; }
    /**
     * Six symbols in source order, so getRhs(3) is "T_NEW" and getRhs(5) is "ctor_arguments",
     * while getRhs(6) throws "6 not between 0 and 5". It shares its first three symbols with rule
     * 171 and differs from index 3 on.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_EQUAL";
            case 2: return "T_AMPERSAND";
            case 3: return "T_NEW";
            case 4: return "class_name_reference";
            case 5: return "ctor_arguments";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 5");
        }
    }
    public String toString() {
        return "Rule 172: pw_assignment ::= variable T_EQUAL T_AMPERSAND T_NEW class_name_reference ctor_arguments ";
    }
}
