/*
 * Describes grammar rule 64 as constants: implements_list is T_IMPLEMENTS followed by
 * interface_list, and Rule 65 is its empty alternative.
 */
package com.ibm.p8.engine.parser.core;

/**
 * implements_list starting with T_IMPLEMENTS, 2 symbols.
 */
class Rule64 extends Rule
{
    public int getNumber() { return 64; }
    public String getLhs() { return "implements_list"; }
    public int getSize() { return 2; }
    /**
     * The valid indexes are 0 and 1, matching getSize; any other index throws with that range in
     * the message.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_IMPLEMENTS";
            case 1: return "interface_list";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 64: implements_list ::= T_IMPLEMENTS interface_list ";
    }
}
