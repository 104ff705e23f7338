/*
 * Production 62 is interface_extends_list as T_EXTENDS followed by an interface_list. Unlike
 * extends_from in rule 59, the symbol after the keyword is a list nonterminal rather than one
 * class name.
 */
package com.ibm.p8.engine.parser.core;

/**
 * interface_extends_list starting with T_EXTENDS, 2 symbols.
 */
class Rule62 extends Rule
{
    public int getNumber() { return 62; }
    public String getLhs() { return "interface_extends_list"; }
    public int getSize() { return 2; }
    /**
     * Indices 0 and 1 are valid; getRhs(2) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_EXTENDS";
            case 1: return "interface_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 62: interface_extends_list ::= T_EXTENDS interface_list ";
    }
}
