/*
 * Describes grammar rule 111, which lets a parameter_declaration omit its type, since
 * optional_class_type may then match no tokens.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: optional_class_type matches no input.
 */
class Rule111 extends Rule
{
    public int getNumber() { return 111; }
    public String getLhs() { return "optional_class_type"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // Any index throws; the -1 bound is getSize() minus one.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 111: optional_class_type ::= ";
    }
}
