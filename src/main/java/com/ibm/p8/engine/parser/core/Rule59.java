/*
 * Production 59 is the non-empty form of extends_from: T_EXTENDS followed by one
 * fully_qualified_class_name. Rule 60 is the empty alternative.
 */
package com.ibm.p8.engine.parser.core;

/**
 * extends_from starting with T_EXTENDS, 2 symbols.
 */
class Rule59 extends Rule
{
    public int getNumber() { return 59; }
    public String getLhs() { return "extends_from"; }
    public int getSize() { return 2; }
    /**
     * Index 1 is the parent class name; indices outside 0 to 1 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_EXTENDS";
            case 1: return "fully_qualified_class_name";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 59: extends_from ::= T_EXTENDS fully_qualified_class_name ";
    }
}
