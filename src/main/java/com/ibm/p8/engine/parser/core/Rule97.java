/*
 * Describes grammar rule 97 as constants: else_single as T_ELSE followed by one statement, with
 * Rule 98 as its empty alternative.
 */
package com.ibm.p8.engine.parser.core;

/**
 * else_single starting with T_ELSE, 2 symbols.
 */
class Rule97 extends Rule
{
    public int getNumber() { return 97; }
    public String getLhs() { return "else_single"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is the else token and index 1 the statement; other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_ELSE";
            case 1: return "statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 97: else_single ::= T_ELSE statement ";
    }
}
